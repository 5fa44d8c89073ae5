/*
 * Wraps a mediation interstitial so the app can register its own listeners at any time, while
 * display, click and revenue events are also reported through AdTracker. The constructor installs
 * permanent internal listeners that read the listener and revenueListener fields when each
 * callback fires, so either setter may be called before or after loadAd. The remaining methods
 * pass straight through to the wrapped ad: load with loadAd, check isReady, then call showAd.
 */
package app.ads3;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import codec.StringDecoder;

public class InterstitialAd {
    private MaxInterstitialAd interstitialAd;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public InterstitialAd(String adUnitId, Activity activity) {
        interstitialAd = new MaxInterstitialAd(adUnitId, activity);
        interstitialAd.setListener(new MaxAdListener()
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
                // Reported after the client callback, with decoded format and event strings;
                // onAdClicked and onAdRevenuePaid follow the same order.
                AdTracker.trackAdEvent(
                        StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, ""),
                        maxAd);
            }

            // Hidden, load-failure and display-failure events only reach the client listener and
            // are not tracked.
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
                AdTracker.trackAdEvent(
                        StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, ""),
                        maxAd);
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                if(listener != null) {
                    listener.onAdDisplayFailed(maxAd, maxError);
                }
            }
        });

        interstitialAd.setRevenueListener(new MaxAdRevenueListener()
        {
            @Override
            public void onAdRevenuePaid(final MaxAd ad)
            {
                if(revenueListener != null) {
                    revenueListener.onAdRevenuePaid(ad);
                }
                AdTracker.trackAdEvent(
                        StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, ""),
                        ad);
            }
        });
    }

    /**
     * Reflects the wrapped ad's readiness; nothing in this class reloads after an ad is hidden, so
     * the caller has to call loadAd again before the next showAd.
     */
    public boolean isReady() {
        return interstitialAd.isReady();
    }

    public void loadAd() {
        interstitialAd.loadAd();
    }

    public void showAd() {
        interstitialAd.showAd();
    }

    /**
     * The placement string goes to the mediation SDK unchanged, and the callbacks still drive the
     * same tracking as the no-argument showAd.
     */
    public void showAd(String placement) {
        interstitialAd.showAd(placement);
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }
}
