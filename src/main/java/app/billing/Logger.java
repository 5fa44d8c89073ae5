/*
 * Debug-gated wrapper over android.util.Log with one static switch that starts true until setDebug
 * changes it. debug, verbose and error log only while the switch is on.
 */
package app.billing;

import android.util.Log;

class Logger {

    private static boolean DEBUG = true;

    /**
     * Don't print logs if pass false.
     */
    public static void setDebug(boolean isDebug) {
        DEBUG = isDebug;
    }

    public static void debug(String tag, String message) {
        if (!DEBUG) {
            return;
        }
        Log.d(tag, message);
    }

    public static void verbose(String tag, String message) {
        if (!DEBUG) {
            return;
        }
        Log.v(tag, message);
    }

    public static void error(String tag, String message) {
        if (!DEBUG) {
            return;
        }
        Log.e(tag, message);
    }
}
