/*
 * A separate method reports each outcome: an open with its response, a close code and reason, or a
 * throwable with a possibly null response.
 */
package net;

import androidx.annotation.Nullable;

import okhttp3.Response;

/**
 * Outcome of an {@link AsyncCall}, delivered on the main Looper.
 */
public interface AsyncCallback {
    void onSuccess(AsyncCall call, Response response);

    void onFailure(AsyncCall call, int code, String reason);

    void onError(AsyncCall call, Throwable throwable, @Nullable Response response);
}
