package com.appsflyer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the attribution SDK's session: keeps the data handed to it and gives
 * this install one random id, made on first use.
 */
public class AttributionSession {
    private static final Map<Object, Object> data = new HashMap<>();
    private static String sessionId;

    public static synchronized void setData(Map<Object, Object> map) {
        if (map != null) {
            data.putAll(map);
        }
    }

    public static synchronized String getSessionId() {
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString();
        }
        return sessionId;
    }
}
