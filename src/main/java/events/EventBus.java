/*
 * An eager singleton mapping each event type to a copy-on-write list. register adds a listener at
 * most once per type under the lock. post takes the list under the lock but calls the listeners
 * outside it, in registration order.
 */
package events;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands each posted event to the listeners registered for its type, on the posting thread. */
public class EventBus {
    private static final EventBus instance = new EventBus();
    private final Map<EventType, List<EventListener>> listeners = new EnumMap<>(EventType.class);

    public static EventBus getInstance() {
        return instance;
    }

    public synchronized void register(EventListener listener, EventType type) {
        List<EventListener> list = listeners.get(type);
        if (list == null) {
            // Copy-on-write lets post iterate while another thread registers; a listener added
            // during a post misses that post.
            list = new CopyOnWriteArrayList<>();
            listeners.put(type, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public void post(EventType type, Object data) {
        List<EventListener> list;
        synchronized (this) {
            list = listeners.get(type);
        }
        if (list == null) {
            return;
        }
        for (EventListener listener : list) {
            listener.onEvent(type, data);
        }
    }
}
