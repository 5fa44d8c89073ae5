/*
 * Connects a rewarded ad manager singleton to the frequency limiter base class. Readiness and
 * display are handed to the manager. The constructor registers a listener that turns the manager's
 * rewarded-ad events into calls on the base class's callback, and each call is skipped when
 * getCallback() returns null. Only the showed event also calls increment(), before onAdStarted.
 * Load and show errors produce no callback.
 */
package rewardad;

import android.content.Context;

import ads.frequency.FrequencyLimiter;

import app.ads.AdFlyManager;
import app.ads.RewardedAdListener;

import com.adfly.sdk.core.AdError;
import com.adfly.sdk.core.AdflyAd;

public class RewardedAdapter extends FrequencyLimiter {

    public RewardedAdapter(Context context, String key) {
        super(context, key);
        // Runs after super() so the base class is set up before the listener, which uses
        // increment() and getCallback(), is registered.
        init();
    }

    @Override
    public boolean isReady() {
        return AdFlyManager.getInstance().tryShowRewardedAd();
    }

    @Override
    public void display(String placement) {
        // The placement argument is not passed on to the manager.
        AdFlyManager.getInstance().showRewardedAd();
    }

    private void init() {
        AdFlyManager.getInstance().setRewardedListener(new RewardedAdListener() {
            @Override
            public void onRewardedAdLoadSuccess(AdflyAd ad) {}

            @Override
            public void onRewardedAdLoadFailure(AdflyAd ad, AdError error) {}

            @Override
            public void onRewardedAdShowed(AdflyAd ad) {
                increment();
                if(getCallback()!=null){
                    getCallback().onAdStarted(RewardedAdapter.this);
                }
            }

            @Override
            public void onRewardedAdShowError(AdflyAd ad, AdError error) {}

            @Override
            public void onRewardedAdCompleted(AdflyAd ad) {
                if(getCallback()!=null){
                    getCallback().onAdStopped(RewardedAdapter.this);
                }
            }

            @Override
            public void onRewardedAdClick(AdflyAd ad) {
                // A click is reported as onAdRewarded, while completion is reported above as
                // onAdStopped.
                if(getCallback()!=null){
                    getCallback().onAdRewarded(RewardedAdapter.this);
                }
            }

            @Override
            public void onRewardedAdClosed(AdflyAd ad) {
                if(getCallback()!=null){
                    getCallback().onAdClosed(RewardedAdapter.this);
                }
            }
        });
    }
}
