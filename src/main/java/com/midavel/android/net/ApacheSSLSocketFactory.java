package com.midavel.android.net;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Apache HttpClient socket factory that opens its TLS sockets from a prepared SSLContext, so the
 * HTTP client trusts what the app's trust manager trusts.
 */
public class ApacheSSLSocketFactory extends SSLSocketFactory {
	/**
	 * The checked exceptions are those of the library's key-store constructors, which NetUtils
	 * handles; building from a ready SSLContext throws none of them.
	 */
	public ApacheSSLSocketFactory(final SSLContext sslContext)
			throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableEntryException {
		super(sslContext);
	}
}
