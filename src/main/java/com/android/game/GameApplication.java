package com.android.game;

import android.app.Application;

import ads.AdUnitIds;
import ads.BannerAdManager;
import ads.InterstitialAdManager;
import ads.RewardedAdManager;
import app.billing2.EventDispatcher;
import app.billing2.TimeSync;
import app.bridge.ActivityHolder;
import app.store.SdkConfig;

/**
 * The app's Application: creates the app's parts and sets them going.
 */
public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SdkConfig.init(this);
        analytics.Tracker.init(this);
        registerActivityLifecycleCallbacks(ActivityHolder.getInstance());
        BannerAdManager.getInstance().setAdUnitId(AdUnitIds.maxBannerUnitId);
        InterstitialAdManager.getInstance().setAdUnitId(AdUnitIds.maxInterstitialUnitId);
        RewardedAdManager.getInstance().setAdUnitId(AdUnitIds.maxRewardUnitId);
        TimeSync.getInstance().init();
        EventDispatcher.getInstance().init();
    }
}
