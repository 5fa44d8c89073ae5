package com.adfly.sdk.core.net.base;

import io.reactivex.disposables.Disposable;

/** Stand-in for the AdFly SDK's request handle: the running request, which can be cancelled. */
public class HttpRequest {
    private final Disposable disposable;

    public HttpRequest(Disposable disposable) {
        this.disposable = disposable;
    }

    public void cancel() {
        disposable.dispose();
    }
}
