/*
 * Sends socket creation of Apache's SSLSocketFactory to a given SSLContext. Both creation paths,
 * layering TLS over an existing socket and opening an unconnected one, ask the context for its
 * socket factory on every call. The superclass keeps whatever these two overrides do not replace.
 */
package com.midavel.android.net;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Apache HttpClient socket factory that opens its TLS sockets from a prepared SSLContext, so the
 * HTTP client trusts what the app's trust manager trusts. Built on the key-store constructor and
 * the two createSocket methods, which both the platform's and the library's SSLSocketFactory have.
 */
public class ApacheSSLSocketFactory extends SSLSocketFactory {

	private final SSLContext sslContext;

	public ApacheSSLSocketFactory(final SSLContext sslContext)
			throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableEntryException {
		// The cast picks the KeyStore constructor among the superclass's overloads.
		super((KeyStore) null);
		this.sslContext = sslContext;
	}

	@Override
	public Socket createSocket(final Socket socket, final String host, final int port, final boolean autoClose) throws IOException {
		// autoClose tells the new TLS socket whether closing it also closes the underlying socket.
		return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}
}
