package com.adfly.sdk.core.bean.asset;

/** Stand-in for the AdFly SDK's rewarded video ad object of template 3. */
public class RewardedVideo3AdObject extends AdAsset {
}
