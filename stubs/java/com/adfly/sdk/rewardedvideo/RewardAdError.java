package com.adfly.sdk.rewardedvideo;

import com.adfly.sdk.core.AdError;

/** Stand-in for the AdFly SDK's rewarded video errors. */
public class RewardAdError extends AdError {
    public static final RewardAdError NOT_INITIALIZE_FINISHED = new RewardAdError(5001, "SDK is not initialized.");
    public static final RewardAdError NOT_FILL = new RewardAdError(5002, "No fill.");
    public static final RewardAdError TIMEOUT = new RewardAdError(5004, "Load timeout.");
    public static final RewardAdError INVALID = new RewardAdError(5010, "Ad is invalid.");

    public RewardAdError(int errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }
}
