package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Umeng analytics (the real 7.5.3 jar fails bytecode verification on the JVM
 * that Robolectric runs). It keeps each event as it would be counted: id, label,
 * attributes and value; it sends nothing.
 */
public class MobclickAgent {
    public static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

    public static class Event {
        public final String id;
        public final String label;
        public final Map<String, String> attributes;
        public final int value;

        Event(String id, String label, Map<String, String> attributes, int value) {
            this.id = id;
            this.label = label;
            this.attributes = attributes;
            this.value = value;
        }
    }

    public static void onEvent(Context context, String eventId) {
        events.add(new Event(eventId, null, new HashMap<String, String>(), 0));
    }

    public static void onEvent(Context context, String eventId, String label) {
        events.add(new Event(eventId, label, new HashMap<String, String>(), 0));
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        events.add(new Event(eventId, null, new HashMap<>(attributes), 0));
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> attributes, int value) {
        events.add(new Event(eventId, null, attributes == null ? new HashMap<String, String>() : new HashMap<>(attributes), value));
    }
}
