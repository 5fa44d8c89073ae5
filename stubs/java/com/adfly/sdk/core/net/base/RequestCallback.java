package com.adfly.sdk.core.net.base;

/** Stand-in for the AdFly SDK's request callback: parsed answer, server refusal, or no answer. */
public interface RequestCallback {
    void onSuccessed(Object result);

    void onFailed(int code, String error, String message);

    void onError();
}
