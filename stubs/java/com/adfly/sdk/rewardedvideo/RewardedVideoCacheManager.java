package com.adfly.sdk.rewardedvideo;

import com.adfly.sdk.core.bean.AdvertData;
import com.adfly.sdk.core.net.api.API;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import rewardedad.ManagerRequestCallback;

/**
 * Stand-in for the AdFly SDK's shared rewarded video cache: fetches one ad through the API
 * stand-in (answers handled by rewardedad.ManagerRequestCallback), holds it, and tells the
 * registered load and show callbacks, each time over a copy since callbacks unregister themselves
 * while called. Fields: a the ad, b the ad object being shown, c a fetch running, d the load time,
 * e the unit id, f an ad showing; i and j guard g and h.
 */
public class RewardedVideoCacheManager {
    public static String l = "RewardedVideoCache";
    private static RewardedVideoCacheManager instance;

    public AdvertData a;
    public Object b;
    public boolean c;
    public long d;
    public String e;
    public boolean f;
    public final Collection<AdLoadCallback> g = new ArrayList<>();
    public final Collection<AdShowCallback> h = new ArrayList<>();
    public final Object i = new Object();
    public final Object j = new Object();

    public static synchronized RewardedVideoCacheManager c() {
        if (instance == null) {
            instance = new RewardedVideoCacheManager();
        }
        return instance;
    }

    public static void a(RewardedVideoCacheManager manager, boolean fetching) {
        manager.c = fetching;
    }

    /** An ad is held. */
    public boolean f() {
        return a != null;
    }

    /** Starts a fetch, unless one is running; a held ad is delivered at once. */
    public void h() {
        if (c) {
            return;
        }
        if (f()) {
            g();
            return;
        }
        c = true;
        API.adRequest(e, new ManagerRequestCallback(this));
    }

    /** The ad is loaded and cached: tells the load callbacks. */
    public void g() {
        c = false;
        AdvertData ad = a;
        for (AdLoadCallback callback : copy(g, i)) {
            callback.onRewardedAdLoadSuccess(ad);
        }
    }

    /** The load failed: tells the load callbacks. */
    public void a(RewardAdError error) {
        c = false;
        AdvertData ad = a;
        for (AdLoadCallback callback : copy(g, i)) {
            callback.onRewardedAdLoadFailure(ad, error);
        }
    }

    /** Drops the held ad. */
    public void b() {
        a = null;
        b = null;
    }

    public void a(AdLoadCallback callback) {
        synchronized (i) {
            g.remove(callback);
        }
    }

    public void a(AdShowCallback callback) {
        synchronized (j) {
            h.remove(callback);
        }
    }

    void dispatchShow(Consumer<AdShowCallback> event) {
        for (AdShowCallback callback : copy(h, j)) {
            event.accept(callback);
        }
    }

    private static <T> List<T> copy(Collection<T> callbacks, Object lock) {
        synchronized (lock) {
            return new ArrayList<>(callbacks);
        }
    }

    public interface AdLoadCallback {
        boolean onRewardedAdLoadSuccess(AdvertData ad);

        void onRewardedAdLoadFailure(AdvertData ad, RewardAdError error);
    }

    public interface AdShowCallback {
        void onRewardedAdShowed(AdvertData ad);

        void onRewardedAdShowError(AdvertData ad, RewardAdError error);

        void onRewardedAdClick(AdvertData ad);

        void onRewardedAdClosed(AdvertData ad);

        void onRewardedAdCompleted(AdvertData ad);
    }
}
