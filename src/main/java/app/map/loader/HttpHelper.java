/*
 * Builds the client once, when the class loads, with a pooling connection manager whose registry
 * knows only the http scheme, so requests share pooled connections and only plain http connections
 * can be opened.
 */
package app.map.loader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

import java.io.IOException;

/**
 * One shared Apache HTTP client for the retry fetches of ImageUtils; tiles are plain HTTP.
 */
public class HttpHelper {
    public static final HttpClient client = HttpClientBuilder.create()
            .setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
            .build();

    public static HttpResponse execute(HttpUriRequest request) throws IOException {
        // Runs synchronously on the calling thread. The caller owns the response and must consume
        // or close its entity so the pooled connection is returned.
        return client.execute(request);
    }
}
