/*
 * Wraps a single interstitial ad for the configured unit: initialize creates it and starts the
 * first load, showInterstitialAd plays it only when ready, and SDK events go to the optional
 * AdCallback tagged with the placement of the latest show. Failed loads or displays are retried
 * after an exponentially growing delay on the SDK handler, and a closed ad triggers the next load
 * right away. The time of the last display or close is kept for callers to read.
 */
package ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import app.store.SdkConfig;
import app.ads3.InterstitialAd;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import codec.StringDecoder;

import java.util.Date;

public class InterstitialAdManager {
    private static final String TAG = StringDecoder.decode(new byte[]{}, "");
    /**
     * Static and public; set just before each show, so every callback, later load events included,
     * reports the most recent placement shown, or an empty string before any show.
     */
    public static String placement = "";
    private static final InterstitialAdManager instance = new InterstitialAdManager();
    private InterstitialAd interstitialAd;
    private long lastDisplayTime = 0;
    private AdCallback listener = null;
    private String adUnitId = "";
    private int retryCount = 0;
    /**
     * One shared Runnable posted for each retry; it reloads whichever ad object the field holds
     * when it runs.
     */
    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (interstitialAd != null) interstitialAd.loadAd();
        }
    };

    private InterstitialAdManager() {
    }

    public static InterstitialAdManager getInstance() {
        return instance;
    }

    public InterstitialAdManager initialize(Activity activity) {
        // With an empty or rejected ID no ad is created, so hasInterstitialAd returns false and
        // showInterstitialAd does nothing.
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return this;
        }
        if (TextUtils.equals(adUnitId, StringDecoder.decode(new byte[]{}, ""))) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return this;
        }
        interstitialAd = new InterstitialAd(adUnitId, activity);
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                if (listener != null) listener.onAdLoaded(placement);
                // A successful load restarts the backoff at one second.
                resetRetryCount();
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + maxError.getAdLoadFailureInfo());
                if (listener != null) listener.onAdLoadFailed(placement);
                scheduleRetry();
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {
                Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + maxError.getAdLoadFailureInfo());
                scheduleRetry();
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (listener != null) listener.onAdDisplayed(placement);
                updateDisplayTime();
                resetRetryCount();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                resetRetryCount();
                // Preloading as soon as an ad closes keeps one ready for the following show.
                if (interstitialAd != null) interstitialAd.loadAd();
                if (listener != null) listener.onAdHidden(placement);
                updateDisplayTime();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (listener != null) listener.onAdClicked(placement);
            }
        });
        interstitialAd.loadAd();
        return this;
    }

    /**
     * placementId takes no part in the check; readiness depends only on the SDK ad object.
     */
    public boolean hasInterstitialAd(String placementId) {
        if (interstitialAd == null) return false;
        if (interstitialAd.isReady()) {
            return true;
        }
        return false;
    }

    public void showInterstitialAd(String placementId) {
        if (hasInterstitialAd(placementId)) {
            placement = placementId;
            interstitialAd.showAd(placementId);
        }
    }

    public long getLastDisplayTime() {
        return lastDisplayTime;
    }

    public void updateDisplayTime() {
        // Wall-clock milliseconds; set on both display and close, so after an ad closes it holds
        // the closing time.
        lastDisplayTime = new Date().getTime();
    }

    public InterstitialAdManager setListener(AdCallback listener) {
        this.listener = listener;
        return this;
    }

    public InterstitialAdManager setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    private void scheduleRetry() {
        // The delay is 2^retryCount seconds: 1 s on the first failure, then 2, 4 and so on;
        // clamping the count at 9 holds every later retry at 512 s instead of letting the int
        // product keep growing.
        if (retryCount > 9) retryCount = 9;
        int delayMillis = (int) Math.pow(2.0, retryCount) * 1000;
        SdkConfig.getHandler().postDelayed(retryRunnable, delayMillis);
        retryCount++;
    }

    private void resetRetryCount() {
        retryCount = 0;
    }
}
