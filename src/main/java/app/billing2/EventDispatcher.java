/*
 * Routes server messages from the EventBus. Once init has registered for SERVER_MESSAGE, each
 * message's route selects one of two handlers. One parses the body as config data and passes it,
 * with the raw JSON object, to TrackingState. The other hands the body to
 * DataSync.handleSingleItem. Routes matching neither are dropped, and exceptions are printed
 * rather than thrown.
 */
package app.billing2;

import codec.StringDecoder;
import events.EventBus;
import events.EventListener;
import events.EventType;
import api.ApiResponse;
import net.Response;
import app.state.TrackingState;

import com.appsflyer.JsonMapper;

import org.json.JSONObject;

public class EventDispatcher implements EventListener {
    private static EventDispatcher instance;

    public static EventDispatcher getInstance() {
        if (instance == null) {
            instance = new EventDispatcher();
        }
        return instance;
    }

    /**
     * Must run before messages can arrive, and subscribes to SERVER_MESSAGE only.
     */
    public void init() {
        EventBus.getInstance().register(this, EventType.SERVER_MESSAGE);
    }

    @Override
    public void onEvent(EventType type, Object data) {
        try {
            switch (type) {
                case SERVER_MESSAGE:
                    Response response = (Response) data;
                    // Hand the body to the handler registered for its route
                    String route = response.route;
                    // A null route throws here, and the catch below absorbs it.
                    if (route.equals(StringDecoder.decode(new byte[]{}, ""))) {
                        dispatchConfig(response.body);
                    } else if (route.equals(StringDecoder.decode(new byte[]{}, ""))) {
                        forwardToDataSync(response.body);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dispatchConfig(String json) {
        try {
            ApiResponse.ConfigData configData;
            configData = JsonMapper.getMapper().fromJson(json, ApiResponse.ConfigData.class);
            // The same text is parsed twice, as a typed config and as a JSONObject, and a failure
            // in either parse skips the update.
            TrackingState.getInstance().update(configData, new JSONObject(json));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void forwardToDataSync(String json) {
        DataSync.getInstance().handleSingleItem(json);
    }
}
