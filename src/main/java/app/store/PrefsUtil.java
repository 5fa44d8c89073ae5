/*
 * Static helpers over one SharedPreferences file, named by the package name plus a decoded suffix
 * and opened in private mode, along with JSONObject put wrappers. Every write commits
 * synchronously, and every getter or setter given a null Context returns the default or does
 * nothing. The JSON helpers catch JSONException, print it and leave the key unset.
 */
package app.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import codec.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint warning raised by the synchronous commit() calls below.
 */
@SuppressLint("ApplySharedPref")
public class PrefsUtil {
    /**
     * Opened on the first getPrefs call and reused for every later context; never cleared.
     */
    private static SharedPreferences mSharedPreferences;

    /**
     * Synchronized so concurrent first calls open the file only once; the first caller's context
     * supplies the package name used in the file name.
     */
    private static synchronized SharedPreferences getPrefs(Context context) {
        if (mSharedPreferences == null) {
            mSharedPreferences = context.getSharedPreferences(
                    context.getPackageName() + StringDecoder.decode(new byte[]{}, ""),
                    Context.MODE_PRIVATE);
        }

        return mSharedPreferences;
    }

    public static void putInt(Context context, String key, int value) {
        if (context == null) return;
        // commit blocks the calling thread until the write finishes, and its boolean result is
        // discarded, so a failed write goes unnoticed here.
        getPrefs(context).edit().putInt(key, value).commit();
    }

    public static void putFloat(Context context, String key, float value) {
        if (context == null) return;
        getPrefs(context).edit().putFloat(key, value).commit();
    }

    public static void putLong(Context context, String key, long value) {
        if (context == null) return;
        getPrefs(context).edit().putLong(key, value).commit();
    }

    public static void putString(Context context, String key, String value) {
        if (context == null) return;
        getPrefs(context).edit().putString(key, value).commit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        if (context == null) return;
        getPrefs(context).edit().putBoolean(key, value).commit();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        if (context == null) return defaultValue;
        return getPrefs(context).getInt(key, defaultValue);
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        if (context == null) return defaultValue;
        return getPrefs(context).getFloat(key, defaultValue);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        if (context == null) return defaultValue;
        return getPrefs(context).getLong(key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        if (context == null) return defaultValue;
        return getPrefs(context).getString(key, defaultValue);
    }

    /**
     * With a non-null context, defaultValue must not be null: getBoolean takes a primitive
     * boolean, so a null default is unboxed and throws NullPointerException.
     */
    public static Boolean getBoolean(Context context, String key, Boolean defaultValue) {
        if (context == null) return defaultValue;
        return getPrefs(context).getBoolean(key, defaultValue);
    }

    /**
     * Reads the FLAG_DEBUGGABLE bit from the app's ApplicationInfo flags.
     */
    public static boolean isDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Accepts any value JSONObject.put takes; a rejected value, such as a NaN Double, is printed
     * and the key is left unset.
     */
    public static void putJson(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null value removes the key from json, as JSONObject.put does with null.
     */
    public static void putJsonString(JSONObject json, String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void putJsonBoolean(JSONObject json, String key, boolean value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void putJsonLong(JSONObject json, String key, long value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void putJsonInt(JSONObject json, String key, int value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * NaN or infinite values make JSONObject.put throw, so for them the key is not written and the
     * exception is printed.
     */
    public static void putJsonDouble(JSONObject json, String key, double value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
