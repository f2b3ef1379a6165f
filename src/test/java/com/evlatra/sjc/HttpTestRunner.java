/*
 * A Robolectric runner that changes only the sandbox class-loader setup. For each test method it
 * takes the default configuration and adds rules that keep the org.apache.http package, and the
 * listed classes under it, from being acquired by the sandbox. Those classes then load from the
 * test class path.
 */
package com.evlatra.sjc;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner that leaves org.apache.http to the test class path: android-all holds a few old classes of
 * that package, and the sandbox would otherwise mix them with httpclient 4.5's.
 */
public class HttpTestRunner extends RobolectricTestRunner {
    /**
     * Names are given relative to org.apache.http; createClassLoaderConfig prepends the package.
     */
    private static final String[] CLASSES = {
            "conn.ConnectTimeoutException", "conn.scheme.HostNameResolver", "conn.scheme.LayeredSocketFactory",
            "conn.scheme.SocketFactory", "conn.ssl.AbstractVerifier", "conn.ssl.AllowAllHostnameVerifier",
            "conn.ssl.AndroidDistinguishedNameParser", "conn.ssl.BrowserCompatHostnameVerifier",
            "conn.ssl.SSLSocketFactory", "conn.ssl.StrictHostnameVerifier", "conn.ssl.X509HostnameVerifier",
            "params.CoreConnectionPNames", "params.HttpConnectionParams", "params.HttpParams"};

    public HttpTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from the default configuration, so every other Robolectric setting stays as it
        // was.
        InstrumentationConfiguration.Builder builder =
                new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        builder.doNotAcquirePackage("org.apache.http");
        for (String name : CLASSES) {
            // Each listed class is also excluded by its full name, on top of the package rule.
            builder.doNotAcquireClass("org.apache.http." + name);
        }
        return builder.build();
    }
}
