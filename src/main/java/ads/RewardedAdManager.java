/*
 * Manages one rewarded ad for the configured unit: initialize creates and loads it,
 * showRewardedVideo plays it only when ready, and SDK events, including the reward grant, go to
 * the optional AdCallback tagged with the latest shown placement. Failed loads or displays retry
 * with a doubling delay capped at 512 s, and closing an ad starts the next load. lastDisplayTime
 * is nonzero between a display and its close, which lets hasRewardedVideo reload an ad that stays
 * displayed for more than 45 s without a close event.
 */
package ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import app.store.SdkConfig;
import app.ads3.RewardedAd;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import codec.StringDecoder;

public class RewardedAdManager {
    private static final String TAG = StringDecoder.decode(new byte[]{}, "");
    private static final RewardedAdManager instance = new RewardedAdManager();
    private String adUnitId = "";
    private RewardedAd rewardedAd;
    private int retryCount = 0;
    /**
     * Set just before each show; callbacks report it, so every event after a show, the next load's
     * included, carries that placement.
     */
    public static String placement = "";
    /**
     * Zero means no ad is showing; otherwise the millisecond time at which the current ad was
     * displayed.
     */
    private long lastDisplayTime = 0;
    private AdCallback listener = null;
    /**
     * Posted by scheduleRetry; reloads only if initialize has created the ad.
     */
    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (rewardedAd != null) rewardedAd.loadAd();
        }
    };

    private RewardedAdManager() {
    }

    public static RewardedAdManager getInstance() {
        return instance;
    }

    public RewardedAdManager initialize(Activity activity) {
        // Empty or rejected IDs leave rewardedAd null, so hasRewardedVideo returns false and
        // showRewardedVideo does nothing.
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return this;
        }
        if (TextUtils.equals(adUnitId, StringDecoder.decode(new byte[]{}, ""))) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return this;
        }
        rewardedAd = RewardedAd.create(adUnitId, activity);
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                if (listener != null) listener.onAdLoaded(placement);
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
                lastDisplayTime = System.currentTimeMillis();
                if (listener != null) listener.onAdDisplayed(placement);
                resetRetryCount();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // Clearing the display time here stops hasRewardedVideo from treating a closed ad
                // as stuck.
                lastDisplayTime = 0;
                if (listener != null) listener.onAdHidden(placement);
                resetRetryCount();
                // Loads the next ad so one is ready for the following show.
                if (rewardedAd != null) rewardedAd.loadAd();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (listener != null) listener.onAdClicked(placement);
            }

            @Override
            public void onRewardedVideoStarted(MaxAd ad) {

            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {

            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                // The only place a reward is reported; a display or close alone does not signal
                // one.
                if (listener != null) listener.onUserRewarded(placement);
            }
        });
        rewardedAd.loadAd();
        return this;
    }

    public boolean hasRewardedVideo(String placementId) {
        if (rewardedAd == null) return false;
        if (rewardedAd.isReady()) {
            return true;
        }
        // Example: an ad displayed at time T with no close event; a check at T + 46000 ms clears
        // the time and reloads, while a check at T + 30000 ms just returns false.
        if (lastDisplayTime > 0) {
            // 展示后超过45秒仍未关闭，则重新加载广告
            if (System.currentTimeMillis() - lastDisplayTime > 45000) {
                lastDisplayTime = 0;
                rewardedAd.loadAd();
            }
        }
        return false;
    }

    public void showRewardedVideo(String placementId) {
        if (hasRewardedVideo(placementId)) {
            placement = placementId;
            rewardedAd.showAd(placementId);
        }
    }

    public RewardedAdManager setListener(AdCallback listener) {
        this.listener = listener;
        return this;
    }

    public RewardedAdManager setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    private void scheduleRetry() {
        // Delay is 1000 ms after the first failure and doubles per failure, held at 2^9 × 1000 =
        // 512000 ms from the tenth failure on; a successful load, display or close resets it.
        if (retryCount > 9) retryCount = 9;
        int delayMillis = (int) Math.pow(2.0, retryCount) * 1000;
        SdkConfig.getHandler().postDelayed(retryRunnable, delayMillis);
        retryCount++;
    }

    private void resetRetryCount() {
        retryCount = 0;
    }
}
