/*
 * Runs one request against a MockWebServer through a hand-built interceptor chain that matches the
 * client's own, so the project's ConnectInterceptor runs between okhttp's CacheInterceptor and
 * CallServerInterceptor. The chain starts at index 0, and each interceptor calls proceed on the
 * next one. The test passes only if the connection opened by ConnectInterceptor carries the
 * request to the server and brings the response back up the chain.
 */
package network;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.cache.CacheInterceptor;
import okhttp3.internal.http.BridgeInterceptor;
import okhttp3.internal.http.CallServerInterceptor;
import okhttp3.internal.http.RealInterceptorChain;
import okhttp3.internal.http.RetryAndFollowUpInterceptor;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;

public class ConnectInterceptorTest {
    @Test
    public void opensStreamAndReturnsServerResponse() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("hello"));
            server.start();
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(server.url("/a")).build();
            Call call = client.newCall(request);

            // The client's own chain, with this ConnectInterceptor in place of okhttp's.
            List<Interceptor> interceptors = Arrays.asList(new RetryAndFollowUpInterceptor(client, false),
                    new BridgeInterceptor(client.cookieJar()), new CacheInterceptor(null),
                    new ConnectInterceptor(client), new CallServerInterceptor(false));
            // The three nulls start the chain with no stream, codec or connection yet, which
            // ConnectInterceptor must supply. Index 0 starts the request at the retry interceptor.
            // The 10_000 values are connect, read and write timeouts in milliseconds.
            Interceptor.Chain chain = new RealInterceptorChain(interceptors, null, null, null, 0,
                    request, call, EventListener.NONE, 10_000, 10_000, 10_000);

            try (Response response = chain.proceed(request)) {
                assertEquals(200, response.code());
                assertEquals("hello", response.body().string());
            }
            // Checked after the response is closed: the server really received the request, with
            // its path intact.
            assertEquals("/a", server.takeRequest().getPath());
        }
    }
}
