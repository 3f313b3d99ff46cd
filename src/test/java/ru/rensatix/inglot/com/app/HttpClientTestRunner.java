/*
 * A Robolectric runner that points the JVM's default trust store at a fixed file in the temp
 * directory when it is built. For each test method it also widens the parent's instrumentation
 * config, so that the sandbox takes org.apache.http from the test class path and does not acquire
 * it.
 */
package ru.rensatix.inglot.com.app;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.File;

/**
 * For tests whose https steps go through httpclient's DefaultHttpClient to the stand-in portal.
 * The sandbox would take the few org.apache.http classes android-all holds (SSLSocketFactory and
 * its interfaces) from there and the rest from httpclient, which do not fit together; here all of
 * org.apache.http comes from the class path, where httpclient stands first. Such a test class also
 * needs @ConscryptMode(OFF): Conscrypt keeps the first default trust it builds for the whole JVM.
 */
public class HttpClientTestRunner extends RobolectricTestRunner {

    public HttpClientTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // httpclient's default SSLSocketFactory trusts the JVM's trust store (the platform's, on a
        // device, trusts what NetUtils sets): here the certificate the portal made at its start.
        System.setProperty("javax.net.ssl.trustStore", new File(System.getProperty("java.io.tmpdir"), "portal-tls.p12").getPath());
        // JSSE reads both properties only when it first builds its default trust, so they must be
        // set before any TLS connection in this JVM.
        System.setProperty("javax.net.ssl.trustStorePassword", "portal");
    }

    /**
     * Runs per test method. Wrapping the parent's config keeps its own settings, and adds only the
     * two exclusions.
     */
    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The class entry keeps this sandbox apart: InstrumentationConfiguration.equals, which
        // picks the sandbox to reuse, leaves the packages not acquired out.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory")
                .build();
    }
}
