package app.rewards;

import ads.frequency.FrequencyLimiter;
import ads.frequency.LimiterListener;

import sdk.AdSdk;

import android.content.Context;

public class AdMobRewardAd extends FrequencyLimiter {

    public AdMobRewardAd(Context context, String name) {
        super(context, name);
        AdSdk.setRewardedListener(new LimiterListener() {
            @Override
            public void onAllowed(FrequencyLimiter frequencyLimiter) {
                AdMobRewardAd.this.increment();
                if(AdMobRewardAd.this.getCallback() != null) {
                    AdMobRewardAd.this.getCallback().onAllowed(AdMobRewardAd.this);
                }
            }
            @Override
            public void onLimited(FrequencyLimiter frequencyLimiter) {
                if(AdMobRewardAd.this.getCallback() != null) {
                    AdMobRewardAd.this.getCallback().onLimited(AdMobRewardAd.this);
                }
            }
            @Override
            public void onCounted(FrequencyLimiter frequencyLimiter) {
                if(AdMobRewardAd.this.getCallback() != null) {
                    AdMobRewardAd.this.getCallback().onCounted(AdMobRewardAd.this);
                }
            }
            @Override
            public void onReset(FrequencyLimiter frequencyLimiter) {
                if(AdMobRewardAd.this.getCallback() != null) {
                    AdMobRewardAd.this.getCallback().onReset(AdMobRewardAd.this);
                }
            }
        });
    }

    @Override
    public boolean isReady() {
        return AdSdk.hasRewardedVideoAd("");
    }

    @Override
    public void display(String title) {
        setLabel(title);
        AdSdk.showRewardedVideoAd(title);
    }

}
