/*
 * Picasso Downloader that opens each image URL through NetUtils.setupUrlConnection and gives
 * Picasso the body stream and its length. Any status of 300 or more, redirects included, closes
 * the connection and becomes a ResponseException carrying the code.
 */
package com.midavel.android.net;

import android.net.Uri;

import com.squareup.picasso.Downloader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Picasso downloader that opens its connections through NetUtils, so images load with the app's
 * trust manager and hostname verifier. Unlike SSLHandshakeCachedDownloader it needs no Context and
 * installs no cache of its own.
 */
public class HttpsTweakAwareDownloader implements Downloader {
	@Override
	public Response load(final Uri uri, final int networkPolicy) throws IOException {
		final HttpURLConnection connection = NetUtils.setupUrlConnection(new URL(uri.toString()));
		final int responseCode = connection.getResponseCode();
		if (responseCode >= 300) {
			connection.disconnect();
			throw new ResponseException(responseCode + " " + connection.getResponseMessage(), networkPolicy, responseCode);
		}
		// false marks the response as not served from a cache; a missing Content-Length header
		// gives -1.
		return new Response(connection.getInputStream(), false, connection.getHeaderFieldInt("Content-Length", -1));
	}

	@Override
	public void shutdown() {
		// Nothing to release: each load opens and owns its own connection.
	}
}
