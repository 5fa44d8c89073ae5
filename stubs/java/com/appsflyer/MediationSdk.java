package com.appsflyer;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the app's ad-mediation SDK wrapper (the ad service is not rebuilt): the SDK's
 * init with the Activity, its mediation debugger and its lifecycle calls have no SDK to reach,
 * so each notes the call in the log.
 */
public final class MediationSdk {
    private static final String TAG = "MediationSdk";

    private MediationSdk() {
    }

    public static void init(Activity activity) {
        Log.i(TAG, "init with " + activity);
    }

    public static void showMediationDebugger(Activity activity) {
        Log.i(TAG, "mediation debugger for " + activity);
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "resume " + activity);
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "pause " + activity);
    }
}
