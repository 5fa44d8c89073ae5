package com.adfly.sdk.core.net.http;

/** Stand-in for the AdFly SDK's HTTP types: a result is the status code and the data. */
public class Http {
    public static class HttpResult<T> {
        public int code;
        public T data;

        public HttpResult(int code, T data) {
            this.code = code;
            this.data = data;
        }
    }
}
