package com.adfly.sdk.core;

import com.google.gson.JsonElement;

/** Stand-in for the AdFly SDK's global settings, filled during start-up and registration. */
public class Config {
    public static String ADVERTISER_ID;
    public static String MAC;
    public static String ANDROID_ID;
    public static String VERSION;
    public static String CLIENT;
    public static JsonElement publisherFlag;
}
