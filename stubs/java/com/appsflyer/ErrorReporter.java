package com.appsflyer;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the crash and error reporting SDK wrapper: it logs and keeps the reported
 * errors and the Activity in front; it sends nothing.
 */
public class ErrorReporter {
    public static final List<String> errors = new ArrayList<>();
    public static Activity current;

    public static void onResume(Activity activity) {
        current = activity;
    }

    public static void onPause(Activity activity) {
        if (current == activity) {
            current = null;
        }
    }

    public static void reportError(String message) {
        Log.e("ErrorReporter", String.valueOf(message));
        errors.add(message);
    }
}
