package com.adfly.sdk.core;

/** Stand-in for the AdFly SDK's foreground/background listener. */
public interface AppLifecycleListener {
    void onForeground();

    void onBackground();
}
