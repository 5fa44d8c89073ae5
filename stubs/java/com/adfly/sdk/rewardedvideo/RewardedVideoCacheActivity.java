package com.adfly.sdk.rewardedvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.adfly.sdk.core.bean.AdvertData;

/**
 * Stand-in for the AdFly SDK's rewarded video screen (the player is not rebuilt): it tells the
 * show callbacks that the held ad showed, completed once its countdown has run, and closed; closing
 * ends the showing state and drops the shown ad.
 */
public class RewardedVideoCacheActivity extends Activity {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdvertData ad;

    public static Intent createIntent(Context context, String title, String description, String source,
            String uri, String cover, int interval, AdvertData ad) {
        return new Intent(context, RewardedVideoCacheActivity.class)
                .putExtra("title", title).putExtra("description", description).putExtra("source", source)
                .putExtra("uri", uri).putExtra("cover", cover).putExtra("interval", interval)
                .putExtra("sid", ad.getSid());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RewardedVideoCacheManager manager = RewardedVideoCacheManager.c();
        ad = manager.a;
        manager.dispatchShow(callback -> callback.onRewardedAdShowed(ad));
        handler.postDelayed(() -> manager.dispatchShow(callback -> callback.onRewardedAdCompleted(ad)),
                getIntent().getIntExtra("interval", 0) * 1000L);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        RewardedVideoCacheManager manager = RewardedVideoCacheManager.c();
        manager.f = false;
        manager.b();
        manager.dispatchShow(callback -> callback.onRewardedAdClosed(ad));
        super.onDestroy();
    }
}
