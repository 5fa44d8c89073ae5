/*
 * Runs once at process start, in this order: tracker and lifecycle hooks, a connectivity receiver,
 * ad unit ids and ads, time sync and billing events, then the server connection.
 */
package com.android.game;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import ads.AdManager;
import ads.AdUnitIds;
import ads.BannerAdManager;
import ads.InterstitialAdManager;
import ads.RewardedAdManager;
import app.billing2.EventDispatcher;
import app.billing2.TimeSync;
import app.bridge.ActivityHolder;
import app.core.Tracker;
import app.store.SdkConfig;
import net.valroza.ConnectionManager;
import net.valroza.ReconnectScheduler;

/**
 * The app's Application: creates the app's parts and sets them going.
 */
public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        final Tracker tracker = Tracker.getInstance();
        // Both inits run before the tracker is registered for lifecycle callbacks below.
        tracker.init(this);
        tracker.initChannel(this);
        registerActivityLifecycleCallbacks(ActivityHolder.getInstance());
        registerActivityLifecycleCallbacks(tracker);
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each connectivity broadcast only makes the tracker report the network state.
                tracker.reportNetworkState();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // The unit ids are set before AdManager.init, so the managers already hold them when the
        // ads start.
        BannerAdManager.getInstance().setAdUnitId(AdUnitIds.maxBannerUnitId);
        InterstitialAdManager.getInstance().setAdUnitId(AdUnitIds.maxInterstitialUnitId);
        RewardedAdManager.getInstance().setAdUnitId(AdUnitIds.maxRewardUnitId);
        // Catching here lets the rest of the startup run even when the ads fail to start.
        try {
            AdManager.getInstance().init(this, SdkConfig.getExtras());
        } catch (ClassCastException e) {
            // the ad limiters' stored counts share the hidden prefs key with other values
            Log.e("GameApplication", "ads not started", e);
        }
        TimeSync.getInstance().init();
        EventDispatcher.getInstance().init();
        // This is set before the reconnect scheduler starts and before the first connect.
        SdkConfig.connectEnabled = true;
        ReconnectScheduler.getInstance().init();
        ConnectionManager.getInstance().connect();
    }
}
