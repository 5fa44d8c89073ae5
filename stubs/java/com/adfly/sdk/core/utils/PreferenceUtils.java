package com.adfly.sdk.core.utils;

import android.content.Context;

/** Stand-in for the AdFly SDK's preferences helper: one SharedPreferences file. */
public class PreferenceUtils {
    private static final String NAME = "adfly_sdk";

    public static String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
