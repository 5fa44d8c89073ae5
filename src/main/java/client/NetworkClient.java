/*
 * A lazy singleton wrapping one OkHttpClient. post serializes the request object with the shared
 * Gson and sends it asynchronously; on any HTTP reply it wraps the path and body text in a
 * Response. A failed call or a malformed URL only prints the stack trace, so neither the callback
 * nor the bus hears anything.
 */
package client;

import java.io.IOException;

import app.store.SdkConfig;
import callback.ResponseCallback;
import com.appsflyer.JsonMapper;
import events.EventBus;
import events.EventType;
import net.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The legacy server's HTTP client: POSTs a request as JSON to the base URL + path and hands the
 * reply's body to the callback on the main thread, then posts it on the bus as SERVER_MESSAGE and
 * SERVER_TIME. The base URL is a setting.
 */
public class NetworkClient {
    private static NetworkClient instance;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient httpClient = new OkHttpClient();
    private String baseUrl = "";

    public static NetworkClient getInstance() {
        if (instance == null) {
            instance = new NetworkClient();
        }
        return instance;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void post(final String path, Object request, final ResponseCallback callback) {
        Request httpRequest;
        try {
            // The URL is baseUrl and path joined with nothing between them, so one of the two must
            // supply the slash.
            httpRequest = new Request.Builder().url(baseUrl + path)
                    .post(RequestBody.create(JSON, JsonMapper.getMapper().toJson(request))).build();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return;
        }
        httpClient.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, okhttp3.Response reply) throws IOException {
                final Response response = new Response();
                response.route = path;
                // The body is read on OkHttp's callback thread before the hop to SdkConfig's
                // handler, and the reply is closed right after to free the connection.
                response.body = reply.body().string();
                reply.close();
                SdkConfig.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback runs before the two bus posts, so it sees the reply first.
                        callback.onResponse(response);
                        EventBus.getInstance().post(EventType.SERVER_MESSAGE, response);
                        EventBus.getInstance().post(EventType.SERVER_TIME, response);
                    }
                });
            }
        });
    }
}
