/*
 * A fullscreen ad whose show events go to an InterstitialAdListener.
 */
package app.ads2;

public interface InterstitialAd extends FullscreenAd<InterstitialAdListener> {
}
