/*
 * Wraps one OkHttp WebSocket so a race between hosts can watch it. The socket starts connecting in
 * the constructor through the shared client, and a Relay listener moves every OkHttp callback onto
 * the main Looper and filters it by a small state machine. RUNNING may become OPEN, FAILED or
 * CANCELED; OPEN may become CLOSED, FAILED or CANCELED; the three ends are final. The WebSocket
 * methods pass straight to the inner socket, while callbacks always name this wrapper, so
 * receivers can match it by identity.
 */
package download.mirror;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import net.AsyncCall;
import net.AsyncCallback;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * One connection attempt of a host race: a WebSocket that connects as soon as it is made.
 * Its state is set before each callback, and callbacks arrive on the main Looper, never from the constructor.
 * Until {@link #setListener} the outcome goes to the race's callback; after it, the socket's callbacks go to
 * that listener with this connection as the socket.
 */
public class MirrorConnection implements AsyncCall, WebSocket {

    public enum State {
        RUNNING, OPEN, CLOSED, FAILED, CANCELED
    }

    /**
     * All attempts share this one client, and with it its connection pool and threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String url;
    private final AsyncCallback callback;
    private final WebSocket socket;
    private WebSocketListener listener;
    private State state = State.RUNNING;

    /**
     * An invalid url makes Request.Builder throw here, before any socket exists.
     */
    public MirrorConnection(String url, AsyncCallback callback) {
        this.url = url;
        this.callback = callback;
        this.socket = CLIENT.newWebSocket(new Request.Builder().url(url).build(), new Relay());
    }

    public State getState() {
        return state;
    }

    public String getUrl() {
        return url;
    }

    /**
     * From this call on, messages, closing, close and failure go to the listener; before it, only
     * open, close and failure reach the race callback.
     */
    public void setListener(WebSocketListener listener) {
        this.listener = listener;
    }

    @Override
    public Request request() {
        return socket.request();
    }

    @Override
    public long queueSize() {
        return socket.queueSize();
    }

    @Override
    public boolean send(String text) {
        return socket.send(text);
    }

    @Override
    public boolean send(ByteString bytes) {
        return socket.send(bytes);
    }

    @Override
    public boolean close(int code, @Nullable String reason) {
        return socket.close(code, reason);
    }

    /** Stops the attempt; a connection that already failed or closed keeps that state. */
    @Override
    public void cancel() {
        if (state == State.RUNNING || state == State.OPEN) {
            state = State.CANCELED;
        }
        // The failure callback OkHttp then delivers finds the state CANCELED and is dropped, so a
        // canceled attempt reports nothing.
        socket.cancel();
    }

    /** Hands okhttp's callbacks to the main Looper; a canceled connection reports nothing more. */
    private class Relay extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, final Response response) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // An open that arrives after cancel is dropped, so the race never hears
                    // success from a canceled attempt.
                    if (state != State.RUNNING) {
                        return;
                    }
                    state = State.OPEN;
                    callback.onSuccess(MirrorConnection.this, response);
                }
            });
        }

        @Override
        public void onMessage(WebSocket webSocket, final String text) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Messages that arrive before setListener are dropped, not buffered.
                    if (state == State.OPEN && listener != null) {
                        listener.onMessage(MirrorConnection.this, text);
                    }
                }
            });
        }

        @Override
        public void onClosing(WebSocket webSocket, final int code, final String reason) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (state == State.OPEN && listener != null) {
                        listener.onClosing(MirrorConnection.this, code, reason);
                    }
                }
            });
        }

        @Override
        public void onClosed(WebSocket webSocket, final int code, final String reason) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A close counts only once the socket has opened; a close of a never-opened or
                    // canceled attempt is ignored.
                    if (state != State.OPEN) {
                        return;
                    }
                    state = State.CLOSED;
                    if (listener != null) {
                        listener.onClosed(MirrorConnection.this, code, reason);
                    } else {
                        // Before the handoff, a close counts as a lost attempt and reaches the
                        // race as onFailure with the close code and reason.
                        callback.onFailure(MirrorConnection.this, code, reason);
                    }
                }
            });
        }

        @Override
        public void onFailure(WebSocket webSocket, final Throwable t, @Nullable final Response response) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only a RUNNING or OPEN connection can fail; a failure after a close or a
                    // cancel is ignored.
                    if (state != State.RUNNING && state != State.OPEN) {
                        return;
                    }
                    state = State.FAILED;
                    if (listener != null) {
                        listener.onFailure(MirrorConnection.this, t, response);
                    } else {
                        callback.onError(MirrorConnection.this, t, response);
                    }
                }
            });
        }
    }
}
