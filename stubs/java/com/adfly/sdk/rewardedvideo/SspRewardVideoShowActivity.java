package com.adfly.sdk.rewardedvideo;

import android.app.Activity;
import android.app.Dialog;
import android.os.CountDownTimer;

import com.adfly.sdk.core.stat.StatsEvent;
import com.adfly.sdk.core.stat.StatsHelper;

/**
 * Stand-in for the AdFly SDK's SSP reward screen (not rebuilt): H and I are its countdowns, E its
 * end-card dialog; a(...) is the action button's click, told to the show callbacks.
 */
public class SspRewardVideoShowActivity extends Activity {
    public CountDownTimer H;
    public CountDownTimer I;
    public Dialog E;

    public static void a(SspRewardVideoShowActivity activity, String title, String button) {
        StatsHelper.asyncInsertStat(new StatsEvent[]{new StatsEvent("rewarded_video_click", title, button)});
        RewardedVideoCacheManager manager = RewardedVideoCacheManager.c();
        manager.dispatchShow(callback -> callback.onRewardedAdClick(manager.a));
    }
}
