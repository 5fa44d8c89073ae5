/*
 * One of the three methods reports each outcome: a response, an error code with its message, or a
 * thrown error with the response if one exists.
 */
package http;

import androidx.annotation.Nullable;

/**
 * Outcome of a {@link Request}, delivered on the main Looper.
 */
public interface RequestListener {
    void onSuccess(Request request, Response response);

    void onError(Request request, int code, String message);

    void onFailure(Request request, Throwable error, @Nullable Response response);
}
