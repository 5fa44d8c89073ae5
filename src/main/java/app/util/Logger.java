/*
 * Gates debug logging behind a static switch that starts disabled; both logging methods write
 * through Log.d, and only after setEnabled(true) has been called.
 */
package app.util;

import android.util.Log;

/**
 * 只在调试的时候开启日志。
 *
 */
public class Logger {

    private static boolean enabled = false;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void logVerbose(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }

    public static void logDebug(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }
}
