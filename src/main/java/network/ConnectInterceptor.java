package network;

import chain.RealInterceptorChain;
import http.HttpRequest;
import http.Interceptor;
import http.OkHttpClient;
import http.Response;

import java.io.IOException;

import static codec.StringDecoder.decode;

public final class ConnectInterceptor implements Interceptor {
    public final OkHttpClient client;

    public ConnectInterceptor(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        RealInterceptorChain realChain = (RealInterceptorChain) chain;
        HttpRequest request = realChain.request();
        StreamAllocation streamAllocation = realChain.streamAllocation();

        boolean doExtensiveHealthChecks = !request.method().equals(decode(new byte[]{}, ""));

        return realChain.proceed(request, streamAllocation,
                streamAllocation.newStream(client, chain, doExtensiveHealthChecks), streamAllocation.connection());
    }
}
