/*
 * Sets an empty FrameLayout as the content and puts the launch mask on the window's decor view
 * rather than in the container. It then hands the container to AdManager for its ads.
 */
package com.android.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ads.AdManager;
import app.util.LaunchMask;

/**
 * The game Activity: a plain container stands in for the engine's game view,
 * covered by the launch mask until the game has loaded.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        LaunchMask.getInstance().attach(this, (ViewGroup) getWindow().getDecorView());
        AdManager.getInstance().initAds(this, container);
    }
}
