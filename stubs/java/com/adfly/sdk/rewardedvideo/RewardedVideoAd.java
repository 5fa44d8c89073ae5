package com.adfly.sdk.rewardedvideo;

import java.util.HashMap;
import java.util.Map;

import rewardedad.RewardedVideoAdController;

/**
 * Stand-in for the AdFly SDK's public rewarded video ad, one per unit id (the ad service is
 * not rebuilt): it hands each call on to the SDK's controller, rewardedad.RewardedVideoAdController.
 */
public class RewardedVideoAd {
    private static final Map<String, RewardedVideoAd> instances = new HashMap<>();
    private final IRewardedVideo video;

    private RewardedVideoAd(String unitId) {
        video = new RewardedVideoAdController(unitId);
    }

    public static synchronized RewardedVideoAd getInstance(String unitId) {
        RewardedVideoAd ad = instances.get(unitId);
        if (ad == null) {
            ad = new RewardedVideoAd(unitId);
            instances.put(unitId, ad);
        }
        return ad;
    }

    public void setRewardedVideoListener(RewardedVideoListener listener) {
        video.setRewardedVideoListener(listener);
    }

    public void loadAd() {
        video.loadAd();
    }

    public boolean isReady() {
        return video.isReady();
    }

    public void show() {
        video.show();
    }
}
