/*
 * Acts as the single okhttp WebSocketListener for the server connection: connect builds candidate
 * URLs from ServerUrls.baseUrls and hands them to HostSelector, which reports either a working
 * MirrorConnection or that every host failed. The socket field holds the active connection, and
 * each callback ignores any WebSocket other than that one, so a cancelled or replaced socket
 * raises no events. Open, message, close and failure are reposted to EventBus as SOCKET_* events
 * for other components. The URL list is built once and reused, unless setCustomUrl forces a
 * rebuild on the next connect.
 */
package net.valroza;

import app.metrics.EnvironmentChecker;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.appsflyer.JsonMapper;
import com.appsflyer.ServerUrls;
import com.appsflyer.AppLog;

import analytics.Identity;

import app.core.Tracker;
import app.protocol.Envelope;
import app.protocol.ReplyMessage;
import app.store.SdkConfig;
import app.util.AppInfo;
import app.util.DeviceInfo;

import api.response.ConfigResponse;
import api.response.ErrorResponse;

import download.mirror.HostSelector;
import download.mirror.MirrorConnection;

import events.EventBus;
import events.EventType;

import codec.StringDecoder;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class WebSocketConnection extends WebSocketListener {
    private static WebSocketConnection instance = null;
    private String url = "";
    private MirrorConnection socket;
    /**
     * Cached endpoint list, one per base URL, in the same order as ServerUrls.baseUrls.
     */
    String[] urls;
    private static String TAG = "";

    /**
     * Set by setCustomUrl and cleared after a successful connect; while set, connect rebuilds
     * urls.
     */
    private boolean hasCustomUrl = false;

    private String customUrl = null;

    public String getUrl() {
        return this.url;
    }


    public static WebSocketConnection getInstance() {
        if (instance == null) {
            instance = new WebSocketConnection();
        }
        return instance;
    }

    static {
        TAG = StringDecoder.decode(new byte[]{}, "");
    }


    /**
     * Picks the session id in order: the hex part of the Identity uid, else customUrl, else
     * DeviceInfo.getIdSuffix(). A non-empty uid with no hex part yields "" and does not fall
     * through.
     */
    private String resolveSessionId() {
        String uid = Identity.getUid();
        String sessionId;
        if (!TextUtils.isEmpty(uid)) {
            sessionId = extractUid(uid);
            Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + sessionId);
        } else {
            sessionId = customUrl;
            if (sessionId != null) {
                Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + sessionId);
            } else {
                sessionId = DeviceInfo.getIdSuffix();
                Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + sessionId);
            }
        }
        return sessionId;
    }

    /**
     * Returns the last separator-delimited segment only when there are at least two segments and
     * it is hex, and "" otherwise.
     */
    private String extractUid(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        if (!TextUtils.isEmpty(str) && str.contains(StringDecoder.decode(new byte[]{}, ""))) {
            // String.split treats the separator as a regular expression.
            String[] parts = str.split(StringDecoder.decode(new byte[]{}, ""));
            if (parts.length > 1) {
                String last = parts[parts.length - 1];
                if (DeviceInfo.isHexString(last)) {
                    return last;
                }
            }
        }
        return "";
    }


    public void connect() {
        // A custom id changes the session part of the URLs, so the cached list is discarded.
        if (this.hasCustomUrl) {
            this.urls = null;
        }
        if (this.urls == null) {
            this.urls = new String[ServerUrls.baseUrls.length];
            // Debug and release builds use different endpoint paths.
            String endPoint = AppInfo.isDebug(SdkConfig.getContext()) ? StringDecoder.decode(new byte[]{}, "")
                    : StringDecoder.decode(new byte[]{}, "");
            for (int i = 0; i < this.urls.length; i++) {
                this.urls[i] = ServerUrls.baseUrls[i] + endPoint;
                if (EnvironmentChecker.getInstance().isReportingAllowed()) {
                    // The session id is appended only when reporting is allowed.
                    this.urls[i] = this.urls[i] + StringDecoder.decode(new byte[]{}, "") + resolveSessionId();
                }
                if (EnvironmentChecker.getInstance().isCollectionAllowed()) {
                    // The extra suffix depends on whether a session part was already appended.
                    if (EnvironmentChecker.getInstance().isReportingAllowed()) {
                        this.urls[i] = this.urls[i] + StringDecoder.decode(new byte[]{}, "");
                    } else {
                        this.urls[i] = this.urls[i] + StringDecoder.decode(new byte[]{}, "");
                    }
                }
            }
        }

        // The field is cleared before cancelling, so any callback the old socket raises afterwards
        // fails the this.socket check.
        WebSocket oldSocket = this.socket;
        this.socket = null;
        if (oldSocket != null) {
            oldSocket.cancel();
        }
        Tracker.getInstance().trackConnectStart();
        HostSelector.getInstance().start(this.urls, new HostSelector.SelectorListener() {
            @Override
            public void onSuccess(MirrorConnection mirrorConnection, Response response) {
                Log.v(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                Tracker.getInstance().trackConnected();
                WebSocketConnection.this.hasCustomUrl = false;
                WebSocketConnection.this.customUrl = null;
                WebSocketConnection.this.url = mirrorConnection.getUrl();
                // socket must be set before onOpen, whose identity check would otherwise drop the
                // event.
                WebSocketConnection.this.socket = mirrorConnection;
                // Routes later callbacks for this connection to this listener.
                mirrorConnection.setListener(WebSocketConnection.this);
                WebSocketConnection.this.onOpen(mirrorConnection, response);
            }


            @Override
            public void onExhausted() {
                // Passes the null check only while socket is still null, and then posts
                // SOCKET_CLOSED so the scheduler's retry logic runs.
                WebSocketConnection.this.onClosed(null, 0, "");
            }
        });
    }

    boolean send(String text) {
        // Reads the field once, so a concurrent close that nulls it cannot fail between the check
        // and the send; returns false when no socket is active.
        WebSocket webSocket = this.socket;
        if (webSocket != null) {
            return webSocket.send(text);
        }
        return false;
    }


    public boolean sendPacket(Envelope packet) {
        // ErrorResponse and ConfigResponse packets go out even before the connection counts as
        // established; all others need ConnectionManager to report connected.
        if ((packet instanceof ErrorResponse) || (packet instanceof ConfigResponse) || ConnectionManager.getInstance().isConnected()) {
            return send(JsonMapper.getMapper().toJson(packet));
        }
        return false;
    }


    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        if (this.socket != webSocket) {
            return;
        }
        AppLog.d(TAG, StringDecoder.decode(new byte[]{}, ""));
        EventBus.getInstance().post(EventType.SOCKET_OPEN, null);
    }


    @Override
    public void onMessage(WebSocket webSocket, String text) {
        if (this.socket != webSocket) {
            return;
        }
        AppLog.d(TAG, StringDecoder.decode(new byte[]{}, ""));
        ReplyMessage reply = JsonMapper.getMapper().fromJson(text, ReplyMessage.class);
        // Keeps the raw text alongside the parsed reply for listeners.
        reply.rawJson = text;
        EventBus.getInstance().post(EventType.SOCKET_MESSAGE, reply);
    }


    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        if (this.socket != webSocket) {
            return;
        }
        AppLog.d(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Answers the peer's close with code 1000, the normal closure code of the WebSocket
        // protocol.
        webSocket.close(1000, null);
    }


    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        if (this.socket != webSocket) {
            return;
        }
        // Clears socket before posting, so listeners reacting to SOCKET_CLOSED see no active
        // connection.
        onClosed();
        AppLog.d(TAG, StringDecoder.decode(new byte[]{}, ""));
        EventBus.getInstance().post(EventType.SOCKET_CLOSED, null);
    }


    private void onClosed() {
        this.socket = null;
    }


    @Override
    public void onFailure(WebSocket webSocket, Throwable error, @Nullable Response response) {
        if (this.socket != webSocket) {
            return;
        }
        // Failure also clears socket, so send returns false until the next successful connect.
        onClosed();
        AppLog.d(TAG, StringDecoder.decode(new byte[]{}, ""));
        EventBus.getInstance().post(EventType.SOCKET_FAILURE, null);
    }

    /**
     * Takes effect at the next connect, which rebuilds urls using this id.
     */
    public void setCustomUrl(String id) {
        this.hasCustomUrl = true;
        this.customUrl = id;
    }

    public void init() {
    }
}
