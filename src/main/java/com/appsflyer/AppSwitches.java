/*
 * Three static flags with defaults: package name shown, new SDK path on, extra ad SDKs on. Each
 * getter reads its field at call time, so a setter changes only what is read afterwards.
 */
package com.appsflyer;

import android.content.Context;

/** The app's switches; the start or a test sets them before the parts start. */
public class AppSwitches {
    private static boolean hidePackageName = false;
    /**
     * ConnectionManager reads this on every login reply to choose between the update parse and the
     * session parse.
     */
    private static boolean newSdk = true;
    private static boolean extraAdSdks = true;

    /** Whether the package name that the app reports is replaced. */
    public static boolean isPackageNameHidden(Context context) {
        return hidePackageName;
    }

    /** Whether the app uses the server connection (new SDK) rather than the HTTP requests (legacy). */
    public static boolean useNewSdk() {
        return newSdk;
    }

    /** Whether the secondary ad SDKs run. */
    public static boolean useExtraAdSdks() {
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
