package com.adfly.sdk.core.bean.asset;

/** Stand-in for the AdFly SDK's rewarded video ad object. */
public class RewardedVideoAdObject extends AdAsset {
}
