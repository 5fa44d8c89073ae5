/*
 * A load callback specialized to interstitial ads, used by interstitial requests.
 */
package app.ads2;

public interface InterstitialAdCallback extends AdCallback<InterstitialAd> {
}
