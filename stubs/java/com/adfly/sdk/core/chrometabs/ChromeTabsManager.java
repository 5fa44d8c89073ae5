package com.adfly.sdk.core.chrometabs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/** Stand-in for the AdFly SDK's Custom Tabs helper: finds the package of a Custom Tabs service. */
public class ChromeTabsManager {
    private static String packageName;

    public static void initialize(Context context) {
        List<ResolveInfo> services = context.getPackageManager()
                .queryIntentServices(new Intent("android.support.customtabs.action.CustomTabsService"), 0);
        packageName = services.isEmpty() ? null : services.get(0).serviceInfo.packageName;
    }
}
