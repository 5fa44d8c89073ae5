package com.adfly.sdk.rewardedvideo;

import com.adfly.sdk.core.AdError;
import com.adfly.sdk.core.AdflyAd;

/** Stand-in for the AdFly SDK's rewarded video listener. */
public interface RewardedVideoListener {
    void onRewardedAdLoadSuccess(AdflyAd ad);

    void onRewardedAdLoadFailure(AdflyAd ad, AdError error);

    void onRewardedAdShowed(AdflyAd ad);

    void onRewardedAdShowError(AdflyAd ad, AdError error);

    void onRewardedAdClick(AdflyAd ad);

    void onRewardedAdClosed(AdflyAd ad);

    void onRewardedAdCompleted(AdflyAd ad);
}
