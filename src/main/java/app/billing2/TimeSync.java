/*
 * Keeps an offset between the device clock and the server clock so that getServerTime can estimate
 * server time from the local clock. init seeds the offset from local time itself, giving an offset
 * near zero, and registers for SERVER_TIME events. Each event whose body carries a positive server
 * time re-bases the offset.
 */
package app.billing2;

import codec.StringDecoder;
import events.EventListener;
import events.EventType;
import events.EventBus;
import net.Response;

import org.json.JSONObject;

public class TimeSync implements EventListener {


    private static TimeSync instance;
    private long baseTime;
    // Difference between the local clock and the server clock
    private long offset = 0;

    public void init() {
        syncServerTime(now());
        EventBus.getInstance().register(this, EventType.SERVER_TIME);
    }

    public static TimeSync getInstance() {
        if (instance == null) {
            instance = new TimeSync();
        }
        return instance;
    }

    private long now() {
        return System.currentTimeMillis();
    }

    /**
     * A missing key, a value of zero or below, or malformed JSON leaves the offset unchanged.
     */
    private void applyServerTime(String json) {
        try {
            JSONObject object = new JSONObject(json);
            if (object.has(StringDecoder.decode(new byte[]{}, ""))) {
                long serverTime = object.getLong(StringDecoder.decode(new byte[]{}, ""));
                if (serverTime > 0L) {
                    syncServerTime(serverTime);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEvent(EventType type, Object data) {
        switch (type) {
            case SERVER_TIME:
                Response response = (Response) data;
                applyServerTime(response.body);
                break;
            default:
                break;
        }
    }

    /**
     * With local time 1,000,500 and server time 1,000,000 the offset is 500. Later, at local time
     * 1,002,500, getServerTime returns 1,002,000.
     */
    public void syncServerTime(long serverTime) {
        baseTime = serverTime;
        offset = now() - baseTime;
    }

    public long getServerTime() {
        return now() - offset;
    }

}
