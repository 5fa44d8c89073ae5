package com.adfly.sdk.core;

import android.content.Context;

import com.adfly.sdk.core.utils.PreferenceUtils;

/** Stand-in for the AdFly SDK's stored user id. */
public class ConfigHelp {
    public static String getUid(Context context) {
        return PreferenceUtils.getString(context, "uid", null);
    }

    public static void setUid(Context context, String uid) {
        PreferenceUtils.putString(context, "uid", uid);
    }
}
