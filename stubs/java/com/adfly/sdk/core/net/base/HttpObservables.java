package com.adfly.sdk.core.net.base;

import com.adfly.sdk.core.net.http.Http;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import io.reactivex.SingleOnSubscribe;

/** Stand-in for the AdFly SDK's HTTP helpers: a GET over HttpURLConnection, answering code and body stream. */
public class HttpObservables {
    public static SingleOnSubscribe<Http.HttpResult<InputStream>> getStream(String url) {
        return emitter -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            InputStream stream = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            emitter.onSuccess(new Http.HttpResult<>(code,
                    stream != null ? stream : new ByteArrayInputStream(new byte[0])));
        };
    }
}
