/*
 * Checks EventBus delivery. A listener registered twice for one type hears each event of that type
 * once, and it hears nothing of types it was not registered for. The bus comes from getInstance,
 * so the registration stays in place for the rest of the run.
 */
package events;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EventBusTest {

    @Test
    public void aListenerRegisteredTwiceHearsEachEventOnceAndOnlyItsTypes() {
        final List<String> heard = new ArrayList<>();
        EventListener listener = new EventListener() {
            @Override
            public void onEvent(EventType type, Object data) {
                // Each entry records type and data, so the list's string form shows both the count
                // and the order of deliveries.
                heard.add(type + ":" + data);
            }
        };
        EventBus.getInstance().register(listener, EventType.STATE_CHANGED);
        EventBus.getInstance().register(listener, EventType.STATE_CHANGED);
        EventBus.getInstance().post(EventType.STATE_CHANGED, 1);
        EventBus.getInstance().post(EventType.SYNC, 2);
        assertEquals("[STATE_CHANGED:1]", heard.toString());
    }
}
