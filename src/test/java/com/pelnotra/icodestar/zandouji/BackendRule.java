package com.pelnotra.icodestar.zandouji;

import org.junit.rules.ExternalResource;

import backend.Backend;

/**
 * Starts the backend stand-in (stubs/server) once and points the JVM's HTTP proxy at it, so
 * every ".example" URL the app requests reaches it. Use {@code @ClassRule public static
 * BackendRule backend = new BackendRule();} or call {@link #start()}; the server lives until the
 * JVM ends.
 */
public class BackendRule extends ExternalResource {

    private static Backend server;

    /** Starts the server if it is not running yet, sets the proxy and answers the server. */
    public static synchronized Backend start() {
        if (server == null) {
            try {
                server = Backend.start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException("backend stand-in did not start", e);
            }
            String port = String.valueOf(server.port());
            // HttpURLConnection and OkHttp 2 both take the proxy from these properties through
            // the default ProxySelector; an empty nonProxyHosts lets 127.0.0.1 URLs through it too.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", port);
            System.setProperty("http.nonProxyHosts", "");
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", port);
            Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        }
        return server;
    }

    /** The running server, started if needed: its store() holds what requests put there. */
    public Backend server() {
        return start();
    }

    @Override
    protected void before() {
        start();
    }
}
