package com.evlatra.sjc.Loader.connection;

import android.util.Log;

import com.evlatra.sjc.App.AppTime;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * Runs every HTTP request to the card through one shared, thread-safe client. The response is
 * returned live: the caller reads the entity and frees the request (FreeUtil).
 */
public final class HttpManager {
    private static final String TAG = "HttpManager";

    /* Constant */
    private static final int CONNECT_TIMEOUT = AppTime.SO_CONNECT;
    // Longest silence while reading; a whole video may take much longer.
    private static final int READ_TIMEOUT = 30 * AppTime.SECOND;
    // Longest wait for a free pooled connection.
    private static final int POOL_TIMEOUT = AppTime.SO_CONNECT;
    private static final int MAX_PER_ROUTE = 8;

    /* Variable */
    private static CloseableHttpClient sClient;

    private HttpManager() {
    }

    /**
     * Returns the response, or null when the request fails for any reason.
     */
    public static HttpResponse execute(HttpGet request) {
        for (int attempt = 0; attempt < 2; attempt++) {
            CloseableHttpClient client = getClient();
            try {
                return client.execute(request);

            } catch (ConnectionPoolTimeoutException e) {
                // Some callers never release their connection. Once all of them are held, the
                // request is tried once more on a new pool; the old one goes away with the last
                // response holding it.
                Log.w(TAG, "No free connection: " + request.getURI());
                newClient(client);

            } catch (IOException | RuntimeException e) {
                Log.w(TAG, request.getURI() + ": " + e);
                return null;
            }
        }
        return null;
    }

    private static synchronized CloseableHttpClient getClient() {
        if (sClient == null) {
            PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager();
            manager.setDefaultMaxPerRoute(MAX_PER_ROUTE);
            manager.setMaxTotal(MAX_PER_ROUTE * 2);

            RequestConfig config = RequestConfig.custom()
                    .setConnectTimeout(CONNECT_TIMEOUT)
                    .setSocketTimeout(READ_TIMEOUT)
                    .setConnectionRequestTimeout(POOL_TIMEOUT)
                    .build();

            sClient = HttpClients.custom()
                    .setConnectionManager(manager)
                    .setDefaultRequestConfig(config)
                    .build();
        }
        return sClient;
    }

    private static synchronized void newClient(CloseableHttpClient exhausted) {
        // Another thread may already have replaced it.
        if (sClient == exhausted) {
            sClient = null;
        }
    }
}
