/*
 * An interstitial event listener that adds nothing beyond the shared fullscreen events.
 */
package app.ads2;

public interface InterstitialAdListener extends AdEventListener {
}
