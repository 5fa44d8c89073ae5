package com.adfly.sdk.core.bean.asset;

/** Stand-in for the AdFly SDK's rewarded video ad object of template 4: with title and button. */
public class RewardedVideo4AdObject extends AdAsset {
    private Text title;
    private Text button;

    public Text getTitle() {
        return title;
    }

    public Text getButton() {
        return button;
    }
}
