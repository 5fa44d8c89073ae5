/*
 * Reads typed values from an org.json JSONObject without throwing. Each of the seven getters
 * returns the stored value only when the key exists and the conversion succeeds, and returns the
 * caller's default otherwise. All of them follow the same has-then-get pattern with an empty
 * catch.
 */
package app.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {

    public static int getInt(JSONObject jsonObject, String key, int defaultValue) {
        try {
            // A null jsonObject throws inside the try and ends in the default. A key mapped to
            // JSONObject.NULL passes has() but fails getInt, so it also gives the default.
            // Android's org.json coerces numeric strings, so "12" yields 12.
            if (jsonObject.has(key)) {
                return jsonObject.getInt(key);
            }
        } catch (Exception e) {

        }
        return defaultValue;
    }

    public static long getLong(JSONObject jsonObject, String key, long defaultValue) {
        try {
            if (jsonObject.has(key)) {
                return jsonObject.getLong(key);
            }
        } catch (Exception e) {

        }
        return defaultValue;
    }

    public static double getDouble(JSONObject jsonObject, String key, double defaultValue) {
        try {
            if (jsonObject.has(key)) {
                return jsonObject.getDouble(key);
            }
        } catch (Exception e) {

        }
        return defaultValue;
    }

    public static boolean getBoolean(JSONObject jsonObject, String key, boolean defaultValue) {
        try {
            if (jsonObject.has(key)) {
                return jsonObject.getBoolean(key);
            }
        } catch (Exception e) {

        }
        return defaultValue;
    }

    public static String getString(JSONObject jsonObject, String key, String defaultValue) {
        try {
            if (jsonObject.has(key)) {
                // getString coerces non-string values to their text, so a number stored under the
                // key comes back in its string form.
                return jsonObject.getString(key);
            }
        } catch (Exception e) {

        }
        return defaultValue;
    }

    public static JSONArray getJSONArray(JSONObject jsonObject, String key, JSONArray defaultValue) {
        try {
            if (jsonObject.has(key)) {
                return jsonObject.getJSONArray(key);
            }
        } catch (Exception e) {

        }
        return defaultValue;
    }

    public static JSONObject getJSONObject(JSONObject jsonObject, String key, JSONObject defaultValue) {
        try {
            if (jsonObject.has(key)) {
                return jsonObject.getJSONObject(key);
            }
        } catch (Exception e) {

        }
        return defaultValue;
    }

}
