/*
 * Callback contract for a rewarded ad's lifecycle (load, show, completion, close and click), with
 * each event passing the AdflyAd it concerns.
 */
package app.ads;

import com.adfly.sdk.core.AdError;
import com.adfly.sdk.core.AdflyAd;

public interface RewardedAdListener {
    void onRewardedAdLoadSuccess(AdflyAd adflyAd);

    /**
     * The failure callbacks also carry the AdError for what went wrong.
     */
    void onRewardedAdLoadFailure(AdflyAd adflyAd, AdError adError);

    void onRewardedAdShowed(AdflyAd adflyAd);

    void onRewardedAdShowError(AdflyAd adflyAd, AdError adError);

    void onRewardedAdCompleted(AdflyAd adflyAd);

    void onRewardedAdClosed(AdflyAd adflyAd);

    void onRewardedAdClick(AdflyAd adflyAd);
}
