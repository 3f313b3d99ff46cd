/*
 * Keeps process-wide networking state in static fields and builds every HTTP and HTTPS connection
 * from it. init reads whether server certificates are validated; when they are, it loads a
 * keystore from a raw resource and one from a file in the app's files directory, and creates an
 * empty in-memory runtime store. initWithKeyStoresProvided then derives the trust manager,
 * hostname verifier, Apache socket factory and HTTP client from those stores. Adding certificates,
 * temporarily or permanently, rebuilds all of that so the next connection sees them. init must run
 * first, since most methods read fields that start as null. The class also writes platform cookies
 * for a server host into the WebView cookie store and downloads an app map as JSON.
 */
package com.midavel.android.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.midavel.android.AppActivity;
import com.midavel.android.R;
import com.midavel.android.Utils;
import com.midavel.android.helpers.UrlRecognizer;
import com.midavel.android.plugin.BitrixMobile;
import com.midavel.tools.cache.stream.JsonStreamIO;
import com.midavel.tools.log.Logger;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpVersion;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

public class NetUtils {

	private final static Logger logger = new Logger("Security");
	private static File appKeyStoreBaseDirectory = null;
	/**
	 * The file keystore.bks inside the app's files directory; set only when validation is enabled.
	 */
	private static File appKeyStorePath = null;
	private static Context androidContext = null;
	private static ConnectivityManager connectivityManager = null;
	private static boolean initialized = false;

	private static KeyStore builtinKeyStore = null;
	private static KeyStore appKeyStore = null;
	private static KeyStore runtimeTempKeyStore = null;
	private static X509TrustManager trustManager = null;
	private static DefaultHttpClient httpClient = null;
	private static UsernamePasswordCredentials credentials = null;
	/**
	 * Stays null until init reads the resource value or setValidateServerCertificates is called. A
	 * value set before init wins over the resource.
	 */
	private static Boolean validateServerCertificates = null;
	/**
	 * Public, and replaced on every rebuild, so callers should read it again instead of caching
	 * it.
	 */
	public static SSLSocketFactory sslSocketFactory = null;

	public synchronized static boolean isInitialized() {
		return initialized;
	}

	public static X509TrustManager getTrustManager() {
		return trustManager;
	}

	public static SSLContext getSslContextForDownloadingFiles() {
		return createSslContext(trustManager);
	}

	/**
	 * Must be called before connections are made, because isNetworkAvailable, the keystore loaders
	 * and the trust manager all depend on state set here.
	 */
	public synchronized static void init(Context context) {
		androidContext = context;
		connectivityManager = (ConnectivityManager) androidContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (validateServerCertificates == null)
			validateServerCertificates = androidContext.getResources().getBoolean(R.bool.validateServerCertificates);
		if (validateServerCertificates) {
			appKeyStoreBaseDirectory = new File(context.getFilesDir().toURI());
			appKeyStorePath = new File(appKeyStoreBaseDirectory, "keystore.bks");
			if (serverCertificatesValidationEnabled()) {
				builtinKeyStore = loadBuiltinKeyStore();
				appKeyStore = loadAppKeyStore();
				// A missing or unreadable keystore file falls back to an empty store, so
				// addCertificatesPermanently always has a store to add to and write out.
				if (appKeyStore == null)
					appKeyStore = createEmptyKeyStore();
			}
			runtimeTempKeyStore = createEmptyKeyStore();
		}
		// Runs even when validation is off; in that case no keystores are created and the trust
		// manager becomes a StubTrustManager.
		initWithKeyStoresProvided();
		initialized = true;
	}

	public static boolean isNetworkAvailable() {
		// Needs init first, since connectivityManager starts as null. A null active network info
		// counts as no network.
		return connectivityManager.getActiveNetworkInfo() != null;
	}

	public synchronized static UsernamePasswordCredentials getCredentials() {
		return credentials;
	}

	public synchronized static void setCredentials(UsernamePasswordCredentials credentials) {
		NetUtils.credentials = credentials;
	}

	/**
	 * Reads the chain the server actually presents. Any connection failure is logged, and an empty
	 * array is returned.
	 */
	public synchronized static X509Certificate[] getServerCertificates(URL url) {
		X509Certificate[] certs = new X509Certificate[0];
		HttpsURLConnection urlConnection = null;
		logger.log(">> Collecting server certificates for '%s'", url);
		try {
			urlConnection = (HttpsURLConnection) url.openConnection();
			/*	We set StubTrustManager because we need certificates which are returned by a server not from TrustManager!
				For example, standard TrustManager will never return the certificates for an expired server... */
			urlConnection.setSSLSocketFactory(createJavaxSslSocketFactory(createSslContext(new StubTrustManager())));
			urlConnection.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
			NetUtils.setDefaultTimeout(urlConnection);
			urlConnection.connect();
			// Keeps only X509 certificates, in the order the server sent them.
			for (final Certificate certificate : urlConnection.getServerCertificates())
				if (certificate instanceof X509Certificate)
					certs = ArrayUtils.add(certs, (X509Certificate)certificate);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		if (urlConnection != null)
			try {
				// Disconnecting here is harmless for the result, because the certificates were
				// already copied into certs.
				urlConnection.disconnect();
			} catch (final Exception e) {
				e.printStackTrace();
			}

		// Checks the collected chain against the current global trust manager, for the log only;
		// the result does not change what is returned.
		logger.log("got %s certificates (%s)", certs.length, areCertificatesTrusted(certs) ? "trusted" : "untrusted");
		for (final X509Certificate c : certs)
			logger.log("%s -> %s", c.getIssuerDN(), c.getSubjectDN());

		return certs;
	}

	/**
	 * Returns an unconnected connection that follows redirects, has an explicit Host header and a
	 * 30 second connect timeout. For HTTPS, a fresh SSLContext is built from the current
	 * trustManager on each call, so certificates added since init take effect on the next
	 * connection.
	 */
	public synchronized static HttpURLConnection setupUrlConnection(final URL url) throws IOException {
		final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		urlConnection.setInstanceFollowRedirects(true);
		urlConnection.setRequestProperty("Host", url.getHost());

		NetUtils.setDefaultTimeout(urlConnection);
		if (urlConnection instanceof HttpsURLConnection) {
			final HttpsURLConnection httpsURLConnection = (HttpsURLConnection) urlConnection;
			httpsURLConnection.setSSLSocketFactory(createJavaxSslSocketFactory(NetUtils.createSslContext(trustManager)));
			httpsURLConnection.setHostnameVerifier(serverCertificatesValidationEnabled()
					? SSLSocketFactory.STRICT_HOSTNAME_VERIFIER
					: SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
		}
		return urlConnection;
	}

	/*
		Downloads any resource with using HTTP GET request.
	*/
	public static InputStream httpGet(final String urlStr) {
		// Resolves the address through UrlRecognizer.getFinalURL and returns the response body
		// stream, or null on a malformed URL or an I/O failure. The caller must close the stream.
		InputStream inputStream = null;
		URL url = null;
		HttpURLConnection urlConnection = null;
		try {
			url = new URL(UrlRecognizer.getFinalURL(urlStr));

			Exception exception = null;
			boolean certificatesWriteRequired = false;

			// At most two attempts: the normal one, and one more after the server's certificates
			// have been put into the runtime store.
			int countOfAttempts = 2;
			while (countOfAttempts > 0) {
				countOfAttempts--;
				try {
					urlConnection = NetUtils.setupUrlConnection(url);

					if (urlConnection != null) {
						int status = urlConnection.getResponseCode();
						// Only 301, 302 and 303 are followed, only one hop, and only when the
						// Location host matches the original. Otherwise the stream of the first
						// response is read.
						if (status == HttpURLConnection.HTTP_MOVED_TEMP
								|| status == HttpURLConnection.HTTP_MOVED_PERM
								|| status == HttpURLConnection.HTTP_SEE_OTHER) {

							URL currentURL = new URL(urlConnection.getHeaderField("Location"));
							if (NetUtils.compareTwoHosts(url.getHost(), currentURL.getHost())) {
								urlConnection = NetUtils.setupUrlConnection(currentURL);
							}
						}

						inputStream = urlConnection.getInputStream();
					}
				}  catch (SSLHandshakeException e) {
					// We need this exception if connection failed because of untrusted server (SSL certificates)
					exception = e;
					certificatesWriteRequired = true;
				} catch (IOException e) {
					inputStream = null;
					exception = e;
				}
				if (exception != null) {
					exception.printStackTrace();
				}

				// A second attempt happens only after an SSL handshake failure while validation is
				// disabled; every other outcome leaves the loop after the first attempt.
				boolean needRepeat = certificatesWriteRequired && !NetUtils.serverCertificatesValidationEnabled();
				if (needRepeat) {
					// If SSL error occurs => try to download server certificates and try to redownload file
					X509Certificate[] serverCertificates = NetUtils.getServerCertificates(url);
					// Adding the certificates rebuilds trustManager, which the next
					// setupUrlConnection call picks up.
					NetUtils.addCertificatesTemporarily(serverCertificates);
				} else {
					break;
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return inputStream;
	}

	public static boolean compareTwoHosts(String host1, String host2) {
		if (host1.startsWith("www."))
			host1 = host1.substring(4);
		if (host2.startsWith("www."))
			host2 = host2.substring(4);
		return host1.equalsIgnoreCase(host2);
	}

	public synchronized static boolean areCertificatesTrusted(final X509Certificate[] certs) {
		boolean res = true;
		try {
			// Uses the auth type RSA. A rejection is logged and turns into false; under
			// StubTrustManager the result is always true.
			trustManager.checkServerTrusted(certs, "RSA");
		} catch (final CertificateException e) {
			res = false;
			e.printStackTrace();
		}
		return res;
	}

	public synchronized static void addCertificatesTemporarily(final X509Certificate[] certs) {
		// The runtime store lives only in memory, so these certificates are trusted until the
		// process ends.
		addCertificates(certs, runtimeTempKeyStore);
	}

	public synchronized static void addCertificatesPermanently(Context context, final X509Certificate[] certs) {
		// addCertificates rebuilds trustManager before Ion is updated, so getTrustManager below
		// already returns the new one. Ion's default client keeps its own SSL settings, which is
		// why they are pushed to it as well.
		addCertificates(certs, appKeyStore);
		writeAppKeyStore();
		Ion.getDefault(context).getHttpClient().getSSLSocketMiddleware().setTrustManagers(new TrustManager[] { NetUtils.getTrustManager() });
		Ion.getDefault(context).getHttpClient().getSSLSocketMiddleware().setSSLContext(NetUtils.getSslContextForDownloadingFiles());
	}

	public synchronized static boolean serverCertificatesValidationEnabled() {
		// Unboxes the Boolean, so calling this before init or setValidateServerCertificates throws
		// a NullPointerException.
		return validateServerCertificates;
	}

	public synchronized static void setValidateServerCertificates(final boolean enabled) {
		validateServerCertificates = enabled;
	}

	public static void setDefaultTimeout(HttpURLConnection connection) {
		// Sets only the connect timeout, 30 000 ms; the read timeout is left untouched.
		connection.setConnectTimeout(30 * 1000);
	}

	/**
	 * Rebuilds all derived objects from the current keystores. The JVM-wide HttpsURLConnection
	 * defaults are replaced only when validation is enabled.
	 */
	private static void initWithKeyStoresProvided() {
		trustManager = serverCertificatesValidationEnabled()
				? new AdditionalKeyStoresTrustManager(getKeyStores())
				: new StubTrustManager();

		final X509HostnameVerifier hostnameVerifier = serverCertificatesValidationEnabled()
				? SSLSocketFactory.STRICT_HOSTNAME_VERIFIER
				: SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER;

		// We need SSLContext for creating Apache Libraries SSL sockets
		final SSLContext sslContext = createSslContext(trustManager);

		final javax.net.ssl.SSLSocketFactory javaxSslSocketFactory = createJavaxSslSocketFactory(sslContext);
		final SSLSocketFactory apacheSocketFactory = createApacheSslSocketFactory(sslContext);
		apacheSocketFactory.setHostnameVerifier(hostnameVerifier);
		httpClient = createHttpClient(apacheSocketFactory);
		sslSocketFactory = apacheSocketFactory;

		if (serverCertificatesValidationEnabled()) {
			HttpsURLConnection.setDefaultSSLSocketFactory(javaxSslSocketFactory);
			HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
		}
	}

	/**
	 * Order is built-in, then app, then runtime store; stores that are null are skipped, so the
	 * array can be empty.
	 */
	private static KeyStore[] getKeyStores() {
		KeyStore[] keyStores = new KeyStore[0];
		if (builtinKeyStore != null)
			keyStores = ArrayUtils.add(keyStores, builtinKeyStore);
		if (appKeyStore != null)
			keyStores = ArrayUtils.add(keyStores, appKeyStore);
		if (runtimeTempKeyStore != null)
			keyStores = ArrayUtils.add(keyStores, runtimeTempKeyStore);
		return keyStores;
	}

	private static KeyStore loadBuiltinKeyStore() {

		final InputStream inputStream = androidContext.getResources().openRawResource(R.raw.builtin_keystore);
		// The password comes from a string resource and is shared by the built-in and app
		// keystores.
		return createKeyStoreFromStream(inputStream, keystorePassword().toCharArray());
	}

	private static KeyStore loadAppKeyStore() {
		// Returns null when the file is absent or cannot be opened.
		if (appKeyStorePath.exists())
			try {
				return createKeyStoreFromStream(new FileInputStream(appKeyStorePath), keystorePassword().toCharArray());
			} catch (final FileNotFoundException e) {
				e.printStackTrace();
			}
		return null;
	}

	private static KeyStore createEmptyKeyStore() {
		// Loading with a null stream initializes a BKS store with no entries.
		return createKeyStoreFromStream(null, null);
	}

	/**
	 * Every failure is logged, not thrown. Null comes back only when getInstance fails; if load
	 * fails, the created but unloaded instance is still returned.
	 */
	private static KeyStore createKeyStoreFromStream(final InputStream stream, final char[] password) {
		KeyStore res = null;
		Exception err = null;
		try {
			res = KeyStore.getInstance("BKS");
			res.load(stream, password);
		} catch (final KeyStoreException e) {
			err = e;
		} catch (final IOException e) {
			err = e;
		} catch (final NoSuchAlgorithmException e) {
			err = e;
		} catch (final CertificateException e) {
			err = e;
		} catch (final Exception e) { // just in case
			err = e;
		}
		if (err != null)
			err.printStackTrace();
		return res;
	}

	private static SSLContext createSslContext(final TrustManager trustManager) {
		SSLContext res = null;
		Exception lastError = null;
		try {
			res = SSLContext.getInstance("TLS");
			// Has no key managers, so no client certificate is offered, and the single trust
			// manager decides server trust. Null is returned on failure.
			res.init(null /* keyManagers */, new TrustManager[] { trustManager }, new SecureRandom());
		} catch (final NoSuchAlgorithmException e) {
			lastError = e;
		} catch (final KeyManagementException e) {
			lastError = e;
		}
		if (lastError != null)
			lastError.printStackTrace();
		return res;
	}

	private static javax.net.ssl.SSLSocketFactory createJavaxSslSocketFactory(final SSLContext sslContext) {
		return sslContext.getSocketFactory();
	}

	private static SSLSocketFactory createApacheSslSocketFactory(final SSLContext sslContext) {
		SSLSocketFactory res = null;
		Exception err = null;
		try {
			res = new ApacheSSLSocketFactory(sslContext);
		} catch (NoSuchAlgorithmException e) {
			err = e;
		} catch (KeyManagementException e) {
			err = e;
		} catch (KeyStoreException e) {
			err = e;
		} catch (UnrecoverableEntryException e) {
			err = e;
		}
		if (err != null)
			err.printStackTrace();
		return res;
	}

	/**
	 * Registers http on port 80 and https on port 443 with the given factory. The thread-safe
	 * connection manager lets the shared client serve several threads, and requests use HTTP 1.1
	 * with UTF-8 content.
	 */
	public static DefaultHttpClient createHttpClient(final SSLSocketFactory sslFactory) {
		final HttpParams params = new BasicHttpParams();

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");

		// register standard protocols
		final SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", sslFactory, 443));

		final ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
		final DefaultHttpClient res = new DefaultHttpClient(manager, params);

		return res;
	}

	/**
	 * The alias is the certificate's toString, so adding the same certificate again overwrites its
	 * entry. A failing certificate is logged and the rest are still added; the trust setup is
	 * rebuilt afterwards.
	 */
	private static synchronized void addCertificates(final X509Certificate[] certs, final KeyStore keyStore) {
		for (final X509Certificate c : certs)
			try {
				keyStore.setCertificateEntry("" + c.toString(), c);
			} catch (final KeyStoreException e) {
				e.printStackTrace();
			}
		initWithKeyStoresProvided();
	}

	/**
	 * Overwrites the whole file with the current app store. Failures are logged, and the stream is
	 * closed whether or not storing succeeded.
	 */
	private static void writeAppKeyStore() {
		appKeyStoreBaseDirectory.mkdirs();
		Exception err = null;
		FileOutputStream outStream = null;
		try {
			if (!appKeyStorePath.exists())
				appKeyStorePath.createNewFile();
			outStream = new FileOutputStream(appKeyStorePath);
			appKeyStore.store(outStream, keystorePassword().toCharArray());
		} catch (final IOException e) {
			err = e;
		} catch (final KeyStoreException e) {
			err = e;
		} catch (final NoSuchAlgorithmException e) {
			err = e;
		} catch (final CertificateException e) {
			err = e;
		}
		if (err != null)
			err.printStackTrace();
		if (outStream != null)
			try {
				outStream.close();
			} catch (final IOException e) {
				e.printStackTrace();
			}
	}

	private static String keystorePassword() {
		return androidContext.getResources().getString(R.string.keystorePassword);
	}

	/**
	 * Writes the platform cookies for the server host first, then GETs the checkout path appended
	 * to serverURL and parses the body as a JSON object. Returns null if the download or the parse
	 * fails; the stream is always closed.
	 */
	public static JSONObject getAppMapJson(final AppActivity activity, final URL serverURL) {
		JSONObject json = null;

		final URL checkoutUrl = Utils.appendUrlPath(serverURL, Utils.getCheckoutUrlPath());

		// set some additional cookie values
		setPlatformInformationCookies(activity, serverURL);
		InputStream data = NetUtils.httpGet(checkoutUrl.toString());
		if (data != null) {
			try {
				json = (JSONObject) JsonStreamIO.INSTANCE.read(data);
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				IOUtils.closeQuietly(data);
			}
		}
		return json;
	}

	/**
	 * A malformed URL is logged and no cookies are written.
	 */
	public static void setPlatformInformationCookies(AppActivity activity, String url) {
		try {
			URL src = new URL(url);
			setPlatformInformationCookies(activity, src);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every cookie is set for the host of serverURL. The app version falls back to 0 when the
	 * package info lookup fails. The sync at the end flushes the written cookies to storage.
	 */
	public static void setPlatformInformationCookies(AppActivity activity, URL serverURL) {
		Log.d("AuthRequest", "Trying to write additional cookies...");
		String version_str;
		int flags = 0;
		PackageManager manager = activity.getPackageManager();
		PackageInfo pInfo = null;
		int version = 0;
		try {
			pInfo = manager.getPackageInfo(activity.getPackageName(), flags);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (pInfo != null) {
			version = pInfo.versionCode;
		}
		version_str = String.valueOf(version);

		// Each set call yields a cookie string such as MOBILE_DEVICE=Android; domain= followed by
		// the host.
		final CookieSetter cookieSetter = new CookieSetter(CookieManager.getInstance(), serverURL);
		cookieSetter.set("Bitrix-Platform", "android");
		cookieSetter.set("Bitrix-Platform-Version", Integer.toString(Build.VERSION.SDK_INT));

		cookieSetter.set("MOBILE_DEVICE", "Android"); // Platform (Android, iPhone, iPad, WindowsPhone, BlackBerry)
		cookieSetter.set("MOBILE_SYSTEM_VERSION", Integer.toString(Build.VERSION.SDK_INT)); // build version for Android
		cookieSetter.set("MOBILE_API_VERSION", BitrixMobile.API_VERSION);
		cookieSetter.set("MOBILE_APP_VERSION", version_str);
		cookieSetter.set("MOBILE_SCALE", Float.toString(activity.displayInfo.getScaleFactor()));
		cookieSetter.set("MOBILE_RESOLUTION_WIDTH", Integer.toString(activity.displayInfo.getWidth()));
		cookieSetter.set("MOBILE_RESOLUTION_HEIGHT", Integer.toString(activity.displayInfo.getHeight()));
		cookieSetter.set("PG_VERSION", "5.1.1");

		int screenSizeConfiguration = activity.displayInfo.getScreenSizeConfiguration();
		// The screen size configuration is mapped by Utils to the cookie value.
		String screenSizeCookieValue = Utils.getCookieValueForScreenSizeConfiguration(screenSizeConfiguration);
		cookieSetter.set("MOBILE_SCREEN_CATEGORY", screenSizeCookieValue); // For example, value can be: "default", "large", "x-large" and so on

		cookieSetter.set("IS_WEBRTC_SUPPORTED", "Y");
		cookieSetter.set("IS_BXSCRIPT_SUPPORTED", "Y");
		Log.d("AuthRequest", "The additional cookies has been written!");
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Binds the cookie manager and target URL, so each set call needs only a name and a value.
	 */
	private static class CookieSetter {

		private final CookieManager cookieManager;
		private final URL url;

		public CookieSetter(final CookieManager cookieManager, final URL url) {
			this.cookieManager = cookieManager;
			this.url = url;
		}

		public void set(final String name, final String value) {
			cookieManager.setCookie(url.getHost(), NetUtils.makeDomainCookie(url.getHost(), name, value));
		}
	}

	/**
	 * With the host a.org, the name X and the value Y, this returns X=Y; domain=a.org.
	 */
	private static String makeDomainCookie(final String domain, final String name, final String value) {
		return String.format("%s=%s; domain=%s", name, value, domain);
	}

	/**
	 * Accepts every client and server chain and reports no accepted issuers. It is used to collect
	 * a server's certificates, and as the trust manager when validation is disabled.
	 */
	private static class StubTrustManager implements X509TrustManager {

		@Override
		public void checkClientTrusted(final X509Certificate[] chain, final String authType)
				throws CertificateException {
		}

		@Override
		public void checkServerTrusted(final X509Certificate[] chain, final String authType)
				throws CertificateException {
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	}
}
