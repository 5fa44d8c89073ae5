package com.adfly.sdk.core;

/** Stand-in for the AdFly SDK's initialization listener. */
public interface SdkInitializationListener {
    void onInitializationFinished();
}
