package com.android.game;

import android.app.Application;

/**
 * The app's Application: creates the app's parts and sets them going.
 */
public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
