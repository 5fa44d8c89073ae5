package com.adfly.sdk.core.bean.asset;

/** Stand-in for the AdFly SDK's rewarded video ad object of template 2. */
public class RewardedVideo2AdObject extends AdAsset {
}
