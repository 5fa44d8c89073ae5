package com.adfly.sdk.core;

/** Stand-in for the AdFly SDK's configuration: the app key and secret. */
public class SdkConfiguration {
    private final String appKey;
    private final String appSecret;

    public SdkConfiguration(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }
}
