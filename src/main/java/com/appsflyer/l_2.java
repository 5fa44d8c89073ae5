package com.appsflyer;

import android.content.Context;

/** The app's switches; the start or a test sets them before the parts start. */
public class l_2 {
    private static boolean hidePackageName = false;
    private static boolean newSdk = true;
    private static boolean extraAdSdks = true;

    /** Whether the package name that the app reports is replaced. */
    public static boolean U(Context context) {
        return hidePackageName;
    }

    /** Whether the app uses the server connection (new SDK) rather than the HTTP requests (legacy). */
    public static boolean aZ() {
        return newSdk;
    }

    /** Whether the secondary ad SDKs run. */
    public static boolean jz() {
        return extraAdSdks;
    }

    public static void setHidePackageName(boolean value) {
        hidePackageName = value;
    }

    public static void setNewSdk(boolean value) {
        newSdk = value;
    }

    public static void setExtraAdSdks(boolean value) {
        extraAdSdks = value;
    }
}
