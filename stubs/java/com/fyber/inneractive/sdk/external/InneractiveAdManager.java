package com.fyber.inneractive.sdk.external;

import android.content.Context;

/**
 * Stand-in for the Fyber (InnerActive) ad SDK's entry point. There is no ad service behind it:
 * it keeps the app id and context it was started with, which its ad spots need to load.
 */
public final class InneractiveAdManager {

    private static final String VERSION = "stand-in";

    private static Context context;
    private static String appId;

    private InneractiveAdManager() {
    }

    public static void initialize(Context context, String appId) {
        InneractiveAdManager.context = context.getApplicationContext();
        InneractiveAdManager.appId = appId;
    }

    /**
     * Gives fixed text rather than the SDK version that Fyber's returns.
     */
    public static String getVersion() {
        return VERSION;
    }

    public static Context getContext() {
        return context;
    }

    public static String getAppId() {
        return appId;
    }
}
