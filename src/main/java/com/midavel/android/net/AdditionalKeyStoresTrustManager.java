/*
 * Gathers X509 trust managers from the platform's default trust store and from each non-empty
 * extra key store. A certificate chain is accepted as soon as any one of them accepts it. The
 * constructor fills the list once, default store first. The check methods try the managers in that
 * order and rethrow the last rejection when all refuse. getAcceptedIssuers joins every manager's
 * issuers, duplicates included.
 */
package com.midavel.android.net;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts a certificate chain that the system's default trust store or any of the given key stores
 * trusts.
 */
public class AdditionalKeyStoresTrustManager implements X509TrustManager {
	/**
	 * Filled only in the constructor. When every factory failed, it is empty and every check
	 * throws the "No trust manager available" exception.
	 */
	private final List<X509TrustManager> trustManagers = new ArrayList<X509TrustManager>();

	public AdditionalKeyStoresTrustManager(final KeyStore... additionalKeyStores) {
		addTrustManagers(null); // null stands for the system's default trust store
		for (final KeyStore keyStore : additionalKeyStores)
			// An empty store trusts nothing, and an uninitialised one fails in size(); both are
			// skipped.
			try {
				if (keyStore.size() > 0)
					addTrustManagers(keyStore);
			} catch (final KeyStoreException e) {
				e.printStackTrace();
			}
	}

	private void addTrustManagers(final KeyStore keyStore) {
		try {
			// A factory failure is printed and leaves the list as it was, so one bad store does
			// not stop the others from being added.
			final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init(keyStore);
			// Only X509 managers are kept, since the checks below call X509 methods on them.
			for (final TrustManager trustManager : factory.getTrustManagers())
				if (trustManager instanceof X509TrustManager)
					trustManagers.add((X509TrustManager) trustManager);
		} catch (final NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (final KeyStoreException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
		// Starts as a generic error so that an empty list still throws. Each rejection replaces
		// it: when managers A and then B both refuse, B's exception is thrown.
		CertificateException lastError = new CertificateException("No trust manager available");
		for (final X509TrustManager trustManager : trustManagers)
			try {
				trustManager.checkClientTrusted(chain, authType);
				return;
			} catch (final CertificateException e) {
				lastError = e;
			}
		throw lastError;
	}

	@Override
	public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
		CertificateException lastError = new CertificateException("No trust manager available");
		for (final X509TrustManager trustManager : trustManagers)
			try {
				trustManager.checkServerTrusted(chain, authType);
				return;
			} catch (final CertificateException e) {
				lastError = e;
			}
		throw lastError;
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		final List<X509Certificate> issuers = new ArrayList<X509Certificate>();
		for (final X509TrustManager trustManager : trustManagers)
			for (final X509Certificate issuer : trustManager.getAcceptedIssuers())
				issuers.add(issuer);
		return issuers.toArray(new X509Certificate[issuers.size()]);
	}
}
