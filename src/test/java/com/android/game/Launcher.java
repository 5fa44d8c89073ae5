/*
 * Runs the game Activity under Robolectric, then makes the bridge calls the engine makes once a
 * game has loaded. It asserts nothing and instead prints every log line the app wrote. The
 * Activity is set up before any SdkBridge call, so those calls run against a started app.
 */
package com.android.game;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.bridge.SdkBridge;

/**
 * Starts the app under Robolectric: builds the game Activity, plays the engine's part
 * once the game has loaded, and prints the app's log.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        Robolectric.buildActivity(GameActivity.class).setup();
        // the engine's part once the game has loaded: the start call, then first calls of the groups
        SdkBridge.init("");
        SdkBridge.logEvent("game_loaded");
        SdkBridge.callbackHasRewardedVideoAd("js:rewarded", "reward");
        SdkBridge.callbackBillingInitSuccess("js:billing");
        SdkBridge.callbackCountryCode("js:country");
        SdkBridge.callbackServerTimeLong("js:serverTime");
        SdkBridge.onEvent("game_loaded");
        // Idling the main looper for one second lets work posted by the bridge calls run before
        // the log is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Each line shows the log type, tag and message, plus the stack trace when a throwable
            // was logged.
            System.out.println(item.type + " " + item.tag + ": " + item.msg + (item.throwable == null ? "" : " " + Log.getStackTraceString(item.throwable)));
        }
    }
}
