package app.bridge;

import android.app.Activity;

/** The game's current Activity and its state, kept current by the Application's lifecycle callbacks. */
public class ActivityHolder {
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
}
