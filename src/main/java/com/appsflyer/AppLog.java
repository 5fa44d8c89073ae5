/*
 * Thin static pass-throughs to android.util.Log with the same tag and message.
 */
package com.appsflyer;

import android.util.Log;

/** The app's log calls. */
public class AppLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
