/*
 * Nests plain public-field holders for a session answer under an Envelope with untyped data, so
 * callers must cast data to the matching holder.
 */
package api;

import app.promo.SettingsResponse;
import app.protocol.Envelope;

import org.json.JSONObject;

/** A server answer; for a session request its data is a SessionPayload. */
public class ApiResponse extends Envelope<Object> {

    public static class SessionPayload {
        public SettingsResponse.SettingsData config;
        public User user;
        public long expiry;
        public String token;
        public SessionMeta meta;
    }

    public static class User {
        public String userId;
    }

    public static class SessionMeta {
    }

    /** The tracking switch that the server sends. */
    public static class ConfigData {
        public boolean enabled;

        /** Takes the switch from the raw answer when there is one, else from other. */
        public void merge(ConfigData other, JSONObject raw) {
            // With raw present, a missing "enabled" key keeps the current value, so {} leaves it
            // unchanged and {"enabled":false} turns it off; with raw null, other must not be null
            // or this throws.
            enabled = raw != null ? raw.optBoolean("enabled", enabled) : other.enabled;
        }
    }
}
