/*
 * A lazy singleton that registers for the four socket events when first created, so getInstance
 * must run before the socket posts them; GameApplication does this with its connect call. State
 * changes post CONNECTION_STATE only when the state really changes. Login and heartbeat messages
 * are handled first, and every message then goes out again as REPLY. REPLY listeners therefore see
 * the stored settings and the synced clock.
 */
package net.valroza;

import api.ApiResponse;

import app.billing2.TimeSync;
import app.bridge.CacheStore;
import app.core.Tracker;
import app.promo.TimeResponse;
import app.promo.UpdateResponse;
import app.protocol.ReplyMessage;
import app.protocol.ServerMessageTypes;
import app.state.RemoteConfig;
import app.state.SessionManager;

import android.text.TextUtils;

import com.appsflyer.JsonMapper;
import com.appsflyer.AppSwitches;

import config.store.ConfigHolder;
import config.store.ConfigHolder2;
import config.store.RemoteConfigLoader;

import events.EventBus;
import events.EventListener;
import events.EventType;

/**
 * The state of the game-server connection: opens it, follows the socket's events (posting
 * CONNECTION_STATE on each change) and posts each server message again as REPLY, after taking
 * what the login and heartbeat replies carry.
 */
public class ConnectionManager implements EventListener {

    public enum ConnectionState {
        DISCONNECTED, CONNECTING, CONNECTED
    }

    /** The BILLING payload. */
    public enum Action {
        SKUS_LOADED
    }

    private static ConnectionManager instance;
    private ConnectionState state = ConnectionState.DISCONNECTED;

    public static ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    private ConnectionManager() {
        EventBus.getInstance().register(this, EventType.SOCKET_OPEN);
        EventBus.getInstance().register(this, EventType.SOCKET_MESSAGE);
        EventBus.getInstance().register(this, EventType.SOCKET_CLOSED);
        EventBus.getInstance().register(this, EventType.SOCKET_FAILURE);
    }

    public ConnectionState getState() {
        return state;
    }

    public boolean isConnected() {
        return state == ConnectionState.CONNECTED;
    }

    public boolean isDisconnected() {
        return state == ConnectionState.DISCONNECTED;
    }

    public void connect() {
        // CONNECTING is posted before the socket starts, so listeners see it ahead of any open or
        // failure.
        setState(ConnectionState.CONNECTING);
        WebSocketConnection.getInstance().connect();
    }

    /** Drops what the server's replies stored for the game. */
    public void clearCache() {
        CacheStore.getInstance().clear();
    }

    private void setState(ConnectionState newState) {
        // Setting the same state again posts nothing, for example a failure while already
        // DISCONNECTED.
        if (state != newState) {
            state = newState;
            EventBus.getInstance().post(EventType.CONNECTION_STATE, newState);
        }
    }

    @Override
    public void onEvent(EventType type, Object data) {
        switch (type) {
            case SOCKET_OPEN:
                setState(ConnectionState.CONNECTED);
                break;
            case SOCKET_CLOSED:
            case SOCKET_FAILURE:
                setState(ConnectionState.DISCONNECTED);
                break;
            case SOCKET_MESSAGE:
                // SOCKET_MESSAGE data must be a ReplyMessage, or this cast throws on the posting
                // thread.
                ReplyMessage reply = (ReplyMessage) data;
                if (TextUtils.equals(reply.type, ServerMessageTypes.s2cRegLogin)) {
                    onLogin(reply.rawJson);
                } else if (TextUtils.equals(reply.type, ServerMessageTypes.s2cHeartbeat)) {
                    TimeResponse time = JsonMapper.getMapper().fromJson(reply.rawJson, TimeResponse.class);
                    // The heartbeat time is in seconds, so 5 becomes 5000 ms; the 1000L keeps the
                    // product in long arithmetic even if the field is an int.
                    TimeSync.getInstance().syncServerTime(time.data.time * 1000L);
                }
                EventBus.getInstance().post(EventType.REPLY, reply);
                break;
            default:
                break;
        }
    }

    /**
     * The login reply: the session and the settings, for the new path as an update, for the
     * legacy one as a session; then billing may load.
     */
    private void onLogin(String json) {
        if (!AppSwitches.useNewSdk()) {
            ApiResponse session = JsonMapper.getMapper().fromJson(json, ApiResponse.class);
            // Gson first fills session.data as its declared type allows. That value is written
            // back to JSON and read as SessionPayload, and the typed payload replaces it before
            // RemoteConfig sees the session.
            ApiResponse.SessionPayload payload = JsonMapper.getMapper().fromJson(JsonMapper.getMapper().toJson(session.data), ApiResponse.SessionPayload.class);
            session.data = payload;
            if (payload != null) {
                SessionManager.getInstance().storePayload(payload);
                RemoteConfig.getInstance().onResponse(session);
            }
            // The legacy path stops here and posts neither BILLING nor SYNC; a login reply without
            // data on the new path below does the same.
            return;
        }
        UpdateResponse response = JsonMapper.getMapper().fromJson(json, UpdateResponse.class);
        UpdateResponse.UpdateInfo info = response.data;
        if (info == null) {
            return;
        }
        ConfigHolder.getInstance().setConfig(info);
        // A reply without a promo config keeps the previous ConfigHolder2 value.
        if (info.config != null) {
            ConfigHolder2.getInstance().promoData = info.config;
        }
        RemoteConfigLoader.getInstance().applyResponse(response);
        // The dialog appears only when update info exists and is enabled; forced, url and the
        // fallback url pass through unchanged.
        if (info.info != null && info.info.enabled) {
            Tracker.getInstance().showUpdateDialog(info.summary, info.info.forced, info.info.url, info.fallbackUrl);
        }
        // BILLING is posted only after all settings are stored, so billing loads with the new
        // config, and SYNC follows it.
        EventBus.getInstance().post(EventType.BILLING, Action.SKUS_LOADED);
        EventBus.getInstance().post(EventType.SYNC, null);
    }
}
