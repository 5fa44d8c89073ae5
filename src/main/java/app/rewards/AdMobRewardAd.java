/*
 * A frequency-limited rewarded ad backed by AdSdk. The constructor installs a listener that counts
 * each started ad with increment and relays start, stop, reward and close to the base class's
 * callback when one is set. isReady and display delegate to AdSdk, and display also stores the
 * title as the label.
 */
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
            public void onAdStarted(FrequencyLimiter frequencyLimiter) {
                // The count is incremented before the callback check, so starts are counted even
                // when no callback is set.
                AdMobRewardAd.this.increment();
                // Every relayed event checks for a callback first, so events with none attached
                // are dropped instead of throwing.
                if(AdMobRewardAd.this.getCallback() != null) {
                    AdMobRewardAd.this.getCallback().onAdStarted(AdMobRewardAd.this);
                }
            }
            @Override
            public void onAdStopped(FrequencyLimiter frequencyLimiter) {
                if(AdMobRewardAd.this.getCallback() != null) {
                    AdMobRewardAd.this.getCallback().onAdStopped(AdMobRewardAd.this);
                }
            }
            @Override
            public void onAdRewarded(FrequencyLimiter frequencyLimiter) {
                if(AdMobRewardAd.this.getCallback() != null) {
                    AdMobRewardAd.this.getCallback().onAdRewarded(AdMobRewardAd.this);
                }
            }
            @Override
            public void onAdClosed(FrequencyLimiter frequencyLimiter) {
                if(AdMobRewardAd.this.getCallback() != null) {
                    AdMobRewardAd.this.getCallback().onAdClosed(AdMobRewardAd.this);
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
