/*
 * An eager singleton over a set of blocked names. block adds a name, and both allow checks return
 * false only for a name already in the set.
 */
package filter;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Drops the analytics events whose names are blocked; none is blocked until told. */
public class EventFilter {
    private static final EventFilter instance = new EventFilter();
    /**
     * The set is synchronized, so block and the checks can run on different threads.
     */
    private final Set<String> blocked = Collections.synchronizedSet(new HashSet<String>());

    public static EventFilter getInstance() {
        return instance;
    }

    public void block(String name) {
        blocked.add(name);
    }

    public boolean allowsMap(String name, Map<String, Object> map) {
        return !blocked.contains(name);
    }

    public boolean allowsPair(String name, String value) {
        return !blocked.contains(name);
    }
}
