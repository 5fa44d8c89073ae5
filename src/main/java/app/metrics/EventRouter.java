/*
 * Sends the game's requests as packets over the shared WebSocket connection and turns the server's
 * replies into cached JSON. The instance is created lazily, and its constructor subscribes it to
 * REPLY events on the event bus, so replies are handled only after getInstance has been called
 * once. onEvent parses each reply's raw JSON according to its message type and stores the relevant
 * part in CacheStore, where the game reads it.
 */
package app.metrics;

import api.response.CountResponse;
import api.response.EmptyResponse;
import api.response.IntListResponse;

import app.bridge.CacheStore;
import app.promo.CurrencyListResponse;
import app.promo.GroupResponse;
import app.promo.ResultResponse;
import app.protocol.ReplyMessage;
import app.protocol.ServerMessageTypes;

import android.text.TextUtils;

import com.appsflyer.JsonMapper;

import events.EventBus;
import events.EventListener;
import events.EventType;

import net.valroza.WebSocketConnection;

import java.util.List;
import java.util.Map;

/**
 * The new path's twin of DataSync: the game's data requests go to the server over the
 * connection, and the replies to them are kept in CacheStore for the game.
 */
public class EventRouter implements EventListener {
    private static EventRouter instance;

    /**
     * The first call creates the instance and so starts reply handling; later calls return the
     * same one.
     */
    public static EventRouter getInstance() {
        if (instance == null) {
            instance = new EventRouter();
        }
        return instance;
    }

    private EventRouter() {
        EventBus.getInstance().register(this, EventType.REPLY);
    }

    public void requestByIds(List<Integer> ids) {
        IntListResponse packet = new IntListResponse();
        packet.data.codes = ids;
        WebSocketConnection.getInstance().sendPacket(packet);
    }

    /**
     * The params map is serialized to one JSON string and sent as the label next to the code; code
     * 5, for example, goes out as count 5.
     */
    public void reportEvent(int code, Map<String, String> params) {
        reportEventWithId(code, JsonMapper.getMapper().toJson(params));
    }

    public void reportEventWithId(int code, String value) {
        CountResponse packet = new CountResponse();
        packet.data.count = code;
        packet.data.label = value;
        WebSocketConnection.getInstance().sendPacket(packet);
    }

    public void requestFullSync() {
        WebSocketConnection.getInstance().sendPacket(new EmptyResponse());
    }

    /**
     * The json argument is not read; any call sends the empty packet that requestFullSync sends.
     */
    public void handleSingleJson(String json) {
        requestFullSync();
    }

    public void handleTopicsJson(String json) {
    }

    @Override
    public void onEvent(EventType type, Object data) {
        // The cast relies on the constructor registering only for REPLY events; a payload of
        // another type would throw ClassCastException.
        ReplyMessage reply = (ReplyMessage) data;
        // Types other than these three are ignored. Each branch stores only when the parsed data,
        // and its list where there is one, is non-null, so a reply without them leaves the earlier
        // cached value in place.
        if (TextUtils.equals(reply.type, ServerMessageTypes.s2cGetPMaxConfig)) {
            GroupResponse groups = JsonMapper.getMapper().fromJson(reply.rawJson, GroupResponse.class);
            if (groups.data != null && groups.data.groups != null) {
                CacheStore.getInstance().saveGroups(JsonMapper.getMapper().toJson(groups.data.groups));
            }
        } else if (TextUtils.equals(reply.type, ServerMessageTypes.s2cCreateOrder)) {
            ResultResponse result = JsonMapper.getMapper().fromJson(reply.rawJson, ResultResponse.class);
            if (result.data != null) {
                CacheStore.getInstance().saveResult(JsonMapper.getMapper().toJson(result.data));
            }
        } else if (TextUtils.equals(reply.type, ServerMessageTypes.s2cGetOrder)) {
            CurrencyListResponse items = JsonMapper.getMapper().fromJson(reply.rawJson, CurrencyListResponse.class);
            if (items.data != null && items.data.currencies != null) {
                CacheStore.getInstance().saveItems(JsonMapper.getMapper().toJson(items.data.currencies));
            }
        }
    }
}
