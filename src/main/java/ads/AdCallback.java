/*
 * Receives ad lifecycle events, each tagged with a placement string, from the banner, interstitial
 * and rewarded managers.
 */
package ads;

public interface AdCallback {
    public void onAdLoaded(String placement);
    public void onAdLoadFailed(String placement);
    public void onAdDisplayed(String placement);
    public void onAdHidden(String placement);
    public void onAdClicked(String placement);
    public void onUserRewarded(String placement);
}
