/*
 * Process-wide static state for the SDK: the Application set by init, a lazily created main-thread
 * Handler, a ready flag, a connect-enabled flag, and shared extras and tags collections. Only
 * getHandler is synchronized.
 */
package app.store;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import codec.StringDecoder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SdkConfig {
    private static Application application;
    private static Handler handler;
    private static boolean ready;

    /** Whether the server connection may be opened (ReconnectScheduler). */
    public static boolean connectEnabled;

    private static Map<String, String> extras = new HashMap<>();
    private static Set<String> tags = new HashSet<>();

    /**
     * Removes every occurrence of a decoded marker substring from key; a null key throws
     * NullPointerException.
     */
    public static String stripMarker(String key) {
        return key.replace(StringDecoder.decode(new byte[]{}, ""), "");
    }

    /**
     * getApplication and getContext return null until this is called.
     */
    public static void init(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getContext() {
        return application;
    }

    /**
     * Created on first call and bound to the main looper, so work posted to it runs on the UI
     * thread.
     */
    public static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /** When true, loading the ad config starts the stored ad limits afresh. */
    public static boolean isReady() {
        return ready;
    }

    public static void setReady(boolean value) {
        ready = value;
    }

    /**
     * A null map is ignored and the previous one kept; a non-null map is stored by reference, so
     * later changes to it show through getExtras.
     */
    public static void setExtras(Map<String, String> mapExt) {
        if(mapExt != null)
            SdkConfig.extras = mapExt;
    }

    public static Map<String, String> getExtras() {
        return extras;
    }

    /**
     * Returns the same mutable set on every call, so a change made through it is seen by all
     * callers.
     */
    public static Set<String> getTags() {
        return tags;
    }
}
