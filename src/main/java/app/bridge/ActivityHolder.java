/*
 * Tracks the single Activity the game runs in by listening to the Application's lifecycle
 * callbacks, so it must be registered with the Application before it learns of any Activity. Other
 * code reads it through the shared instance. Creation and resume set the Activity, pause only
 * clears the foreground flag, and destroy clears the Activity and the ready flag. Start, stop and
 * state saving are ignored.
 */
package app.bridge;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** The game's current Activity and its state, kept current as the Application's lifecycle callbacks. */
public class ActivityHolder implements Application.ActivityLifecycleCallbacks {
    private static final ActivityHolder instance = new ActivityHolder();

    /** The game has called SdkBridge.init. */
    public boolean initCalled;
    public Activity activity;
    /** The Activity is resumed. */
    public boolean foreground;
    /** The Activity has been created and not yet destroyed. */
    public boolean ready;

    public static ActivityHolder getInstance() {
        return instance;
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        activity = a;
        ready = true;
    }

    @Override
    public void onActivityResumed(Activity a) {
        activity = a;
        foreground = true;
    }

    @Override
    public void onActivityPaused(Activity a) {
        foreground = false;
    }

    @Override
    public void onActivityDestroyed(Activity a) {
        // Compared by identity: when a new Activity is created before the old one is destroyed,
        // the old one's destroy must not wipe the new one.
        if (activity == a) {
            activity = null;
            ready = false;
        }
    }

    @Override
    public void onActivityStarted(Activity a) {
    }

    @Override
    public void onActivityStopped(Activity a) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity a, Bundle outState) {
    }
}
