/*
 * Wraps one MaxRewardedAd for an ad unit. The factory builds it and installs an internal listener
 * that forwards each SDK callback to whichever listener was set last, skipping when none is set.
 * Displays, clicks and paid revenue are also reported to AdTracker as VIDEO events whether or not
 * a listener exists. Readiness, loading and showing pass straight through to the SDK object.
 */
package app.ads3;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

public class RewardedAd {
    private MaxRewardedAd rewardedAd;
    /**
     * Read by the internal listener on every callback, so setListener may be called before or
     * after loadAd; callbacks that arrive while it is null are dropped.
     */
    private MaxRewardedAdListener listener;

    public static RewardedAd create(String adUnitId, Activity activity) {
        return new RewardedAd(adUnitId, activity);
    }

    private RewardedAd(String adUnitId, Activity activity) {
        rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);
        rewardedAd.setListener(new MaxRewardedAdListener()
        {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                if(listener != null) {
                    listener.onAdLoaded(maxAd);
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                if(listener != null) {
                    listener.onAdLoadFailed(adUnitId, maxError);
                }
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                if(listener != null) {
                    listener.onAdDisplayed(maxAd);
                }
                // The impression is reported after forwarding, so a listener that throws here
                // prevents the report.
                AdTracker.trackAdEvent(AdEventTypes.VIDEO, AdEventTypes.IMPRESSION, maxAd);
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                if(listener != null) {
                    listener.onAdHidden(maxAd);
                }
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                if(listener != null) {
                    listener.onAdClicked(maxAd);
                }
                AdTracker.trackAdEvent(AdEventTypes.VIDEO, AdEventTypes.CLICK, maxAd);
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                if(listener != null) {
                    listener.onAdDisplayFailed(maxAd, maxError);
                }
            }

            @Override
            public void onRewardedVideoStarted(MaxAd maxAd) {
                if(listener != null) {
                    listener.onRewardedVideoStarted(maxAd);
                }
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd maxAd) {
                if(listener != null) {
                    listener.onRewardedVideoCompleted(maxAd);
                }
            }

            @Override
            public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
                if(listener != null) {
                    listener.onUserRewarded(maxAd, maxReward);
                }
            }
        });

        // Revenue goes only to AdTracker; it is never forwarded to the caller's listener.
        rewardedAd.setRevenueListener(new MaxAdRevenueListener()
        {
            @Override
            public void onAdRevenuePaid(final MaxAd ad)
            {
                AdTracker.trackAdEvent(AdEventTypes.VIDEO, AdEventTypes.REVENUE, ad);
            }
        });
    }

    public boolean isReady() {
        return rewardedAd.isReady();
    }

    public void loadAd() {
        rewardedAd.loadAd();
    }

    /**
     * The placement goes to the SDK unchanged; readiness is not checked here, so callers test
     * isReady first.
     */
    public void showAd(String placement) {
        rewardedAd.showAd(placement);
    }

    /**
     * Replaces any earlier listener; null stops forwarding but keeps the AdTracker reports.
     */
    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }
}
