package com.adfly.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AdFly SDK's app lifecycle tracker: counts started activities and tells its
 * listeners when the app comes to the foreground or goes to the background.
 */
public class AppLifecycle implements Application.ActivityLifecycleCallbacks {
    private final List<AppLifecycleListener> listeners = new ArrayList<>();
    private int started;

    public boolean isAppInForground() {
        return started > 0;
    }

    public void addListener(AppLifecycleListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (started++ == 0) {
            for (AppLifecycleListener listener : new ArrayList<>(listeners)) {
                listener.onForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (started > 0 && --started == 0) {
            for (AppLifecycleListener listener : new ArrayList<>(listeners)) {
                listener.onBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
