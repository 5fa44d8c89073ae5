package com.adfly.sdk.core.bean.asset;

/** Stand-in for the AdFly SDK's rewarded video ad object of template 1. */
public class RewardedVideo1AdObject extends AdAsset {
}
