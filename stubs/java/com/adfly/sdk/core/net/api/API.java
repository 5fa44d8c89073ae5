package com.adfly.sdk.core.net.api;

import android.net.Uri;

import com.adfly.sdk.core.bean.RegisterResponse;
import com.adfly.sdk.core.bean.SspAdvert;
import com.adfly.sdk.core.net.base.HttpRequest;
import com.adfly.sdk.core.net.base.RequestCallback;
import com.adfly.sdk.core.net.http.Http;
import com.adfly.sdk.core.net.http.MD5;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Stand-in for the AdFly SDK's server API (the ad service is not rebuilt). Requests go over HTTP to
 * baseUrl, a setting (none by default): a 200 answer's JSON is parsed and handed to onSuccessed,
 * another code to onFailed, no answer or an unreadable one to onError; callbacks run on the main thread.
 */
public class API {
    public static String baseUrl;
    private static final Gson GSON = new Gson();

    /** Registers the app: POSTs {appKey, advertiserId}, signed with the secret. */
    public static HttpRequest initRequest(String appKey, String appSecret, String advertiserId,
            RequestCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("appKey", appKey);
        body.addProperty("advertiserId", advertiserId);
        String json = body.toString();
        return call(baseUrl + "/init?sign=" + MD5.compute(json + appSecret), json,
                text -> GSON.fromJson(text, RegisterResponse.class), callback);
    }

    /** Fetches an ad for the unit. */
    public static HttpRequest adRequest(String unitId, RequestCallback callback) {
        return call(baseUrl + "/ad?unitId=" + Uri.encode(unitId), null,
                text -> SspAdvert.fromJson(GSON, JsonParser.parseString(text).getAsJsonObject()), callback);
    }

    private static HttpRequest call(String url, String body, Function<String, Object> parser,
            RequestCallback callback) {
        return new HttpRequest(Single.fromCallable(() -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : IOUtils.toString(in, StandardCharsets.UTF_8);
            Object data = code == HttpURLConnection.HTTP_OK ? parser.apply(text) : text;
            return new Http.HttpResult<Object>(code, data);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.code == HttpURLConnection.HTTP_OK) {
                        callback.onSuccessed(result.data);
                    } else {
                        callback.onFailed(result.code, String.valueOf(result.data), String.valueOf(result.data));
                    }
                }, error -> callback.onError()));
    }
}
