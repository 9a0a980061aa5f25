// Stand-in for android.net.http.AndroidHttpClient, which is gone from the Android runtime: an
// HttpClient with the given User-Agent that hands every request on to Apache httpclient.
package android.net.http;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;

public final class AndroidHttpClient extends CloseableHttpClient {

    private final CloseableHttpClient mClient;

    private AndroidHttpClient(CloseableHttpClient client) {
        mClient = client;
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(HttpClients.custom().setUserAgent(userAgent).build());
    }

    @Override
    protected CloseableHttpResponse doExecute(HttpHost target, HttpRequest request, HttpContext context)
            throws IOException {
        return mClient.execute(target, request, context);
    }

    /**
     * Throws nothing, as callers close it in a finally block.
     */
    @Override
    public void close() {
        try {
            mClient.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public HttpParams getParams() {
        return mClient.getParams();
    }

    @Override
    @SuppressWarnings("deprecation")
    public ClientConnectionManager getConnectionManager() {
        return mClient.getConnectionManager();
    }
}
