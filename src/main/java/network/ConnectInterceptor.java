/*
 * An OkHttp interceptor that opens the connection for a request. It asks the chain's stream
 * allocation for a new stream on the client, then passes the request, allocation, stream and
 * connection to the next interceptor.
 */
package network;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.connection.StreamAllocation;
import okhttp3.internal.http.RealInterceptorChain;

import java.io.IOException;

import static codec.StringDecoder.decode;

public final class ConnectInterceptor implements Interceptor {
    public final OkHttpClient client;

    public ConnectInterceptor(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The cast assumes OkHttp's RealInterceptorChain, and any other Chain fails with
        // ClassCastException.
        RealInterceptorChain realChain = (RealInterceptorChain) chain;
        Request request = realChain.request();
        StreamAllocation streamAllocation = realChain.streamAllocation();

        // Extensive health checks are skipped only for the one method matched by exact string
        // comparison, and every other method requests them.
        boolean doExtensiveHealthChecks = !request.method().equals(decode(new byte[]{}, ""));

        return realChain.proceed(request, streamAllocation,
                streamAllocation.newStream(client, chain, doExtensiveHealthChecks), streamAllocation.connection());
    }
}
