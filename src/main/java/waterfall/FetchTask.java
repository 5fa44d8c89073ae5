/*
 * Wraps one OkHttp call on a client shared by all tasks and reduces its outcome to a State plus at
 * most one listener callback. OkHttp reports results on its own threads; finish posts them to the
 * main Looper, where the state is checked and set. A task that was cancelled or already finished
 * therefore drops any later outcome.
 */
package waterfall;

import android.os.Handler;
import android.os.Looper;

import http.Request;
import http.RequestListener;
import http.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;

/**
 * One request of a waterfall: a plain GET that starts as soon as it is made.
 * 2xx → onSuccess, any other code → onError, no response → onFailure; the state is set before each callback,
 * and callbacks arrive on the main Looper, never from the constructor.
 */
public class FetchTask implements Request {

    public enum State {
        RUNNING, SUCCESS, ERROR, FAILED, CANCELED
    }

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final RequestListener listener;
    private final Call call;
    /**
     * Leaves RUNNING at most once, either in finish on the main thread or in cancel.
     */
    private State state = State.RUNNING;

    public FetchTask(String url, RequestListener listener) {
        this.listener = listener;
        this.call = CLIENT.newCall(new okhttp3.Request.Builder().url(url).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(State.FAILED, 0, null, e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    // The body is read before the status is checked, so a failure while reading it
                    // turns even a 2xx response into FAILED with code 0.
                    String body = response.body().string();
                    if (response.isSuccessful()) {
                        finish(State.SUCCESS, response.code(), body, null);
                    } else {
                        // For a non-2xx response the listener gets the status message, not the
                        // body read above.
                        finish(State.ERROR, response.code(), response.message(), null);
                    }
                } catch (IOException e) {
                    finish(State.FAILED, 0, null, e);
                } finally {
                    // Closing in finally releases the response on every path, including a failed
                    // read.
                    response.close();
                }
            }
        });
    }

    public State getState() {
        return state;
    }

    /** Stops a running request; a finished one keeps its state. */
    public void cancel() {
        if (state == State.RUNNING) {
            // Marking the task first means the failure OkHttp reports for the cancelled call is
            // dropped in finish.
            state = State.CANCELED;
        }
        call.cancel();
    }

    private void finish(final State result, final int code, final String text, final IOException error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A cancelled task, or one whose outcome was already delivered, ignores this
                // result, so the listener sees one callback at most.
                if (state != State.RUNNING) {
                    return;
                }
                state = result;
                if (result == State.SUCCESS) {
                    listener.onSuccess(FetchTask.this, new Response(code, text));
                } else if (result == State.ERROR) {
                    listener.onError(FetchTask.this, code, text);
                } else {
                    // FAILED passes the IOException and no response; the code and text handed to
                    // finish are not used on this path.
                    listener.onFailure(FetchTask.this, error, null);
                }
            }
        });
    }
}
