/*
 * A fullscreen event listener that is also told when a reward is granted.
 */
package app.ads2;

public interface RewardedAdListener extends AdEventListener {
    void onReward();
}
