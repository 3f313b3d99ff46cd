/*
 * Makes Picasso's URL-connection downloader open its connections through
 * NetUtils.setupUrlConnection, so image loads share the app's trust manager, hostname verifier and
 * connect timeout.
 */
package com.midavel.android.net;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.UrlConnectionDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class SSLHandshakeCachedDownloader extends UrlConnectionDownloader {
	public SSLHandshakeCachedDownloader(Context context) {
		super(context);
	}

	@Override
	protected HttpURLConnection openConnection(final Uri path) throws IOException {
		return NetUtils.setupUrlConnection(new URL(path.toString()));
	}
}
