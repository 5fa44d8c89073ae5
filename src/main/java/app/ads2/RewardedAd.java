/*
 * A fullscreen ad whose show events, including rewards, go to a RewardedAdListener.
 */
package app.ads2;

public interface RewardedAd extends FullscreenAd<RewardedAdListener> {
}
