package com.adfly.sdk.rewardedvideo;

/** Stand-in for the AdFly SDK's rewarded video interface. */
public interface IRewardedVideo {
    void loadAd();

    void setRewardedVideoListener(RewardedVideoListener listener);

    boolean hasRewardedVideo();

    boolean isReady();

    boolean isAdInvalidated();

    boolean isAdLoaded();

    void show();

    void destroy();

    String getId();
}
