/*
 * A frequency-limited rewarded ad backed by RewardedAdManager. The constructor installs a listener
 * that counts each displayed ad with increment and reports it to the base class's callback as
 * started. Click, user-reward and hide events are also relayed when a callback is set. isReady and
 * display delegate to the manager, and display also stores the title as the label.
 */
package app.rewards;

import ads.AdCallback;
import ads.RewardedAdManager;
import ads.frequency.FrequencyLimiter;

import android.content.Context;

public class NativeRewardAd extends FrequencyLimiter {

    public NativeRewardAd(Context ctx, String unit) {
        super(ctx, unit);

        RewardedAdManager.getInstance().setListener(new AdCallback() {
            @Override
            public void onAdDisplayed(String placement) {
                // Counted at display time and before the callback check, so a shown ad is counted
                // even with no callback.
                NativeRewardAd.this.increment();
                if(NativeRewardAd.this.getCallback() != null) {
                    NativeRewardAd.this.getCallback().onAdStarted(NativeRewardAd.this);
                }
            }
            @Override
            public void onAdClicked(String placement) {
                if(NativeRewardAd.this.getCallback() != null) {
                    NativeRewardAd.this.getCallback().onAdRewarded(NativeRewardAd.this);
                }
            }
            @Override
            public void onUserRewarded(String placement) {
                if(NativeRewardAd.this.getCallback() != null) {
                    NativeRewardAd.this.getCallback().onAdStopped(NativeRewardAd.this);
                }
            }
            @Override
            public void onAdHidden(String placement) {
                if(NativeRewardAd.this.getCallback() != null) {
                    NativeRewardAd.this.getCallback().onAdClosed(NativeRewardAd.this);
                }
            }
            // Load results change neither the counter nor the callback, so availability is only
            // learned by calling isReady.
            @Override
            public void onAdLoaded(String placement) {
                
            }
            @Override
            public void onAdLoadFailed(String placement) {

            }
        });
    }

    @Override
    public boolean isReady() {
        return RewardedAdManager.getInstance().hasRewardedVideo("");
    }

    @Override
    public void display(String title) {
        setLabel(title);
        RewardedAdManager.getInstance().showRewardedVideo(title);
    }

}
