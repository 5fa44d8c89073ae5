/*
 * Adds the reward to the fullscreen ad's close path.
 */
package bootstrap;

import app.ads2.RewardedAd;
import app.ads2.RewardedAdCallback;
import app.ads2.RewardedAdListener;

/**
 * A rewarded ad: closing it after it was shown earns the reward.
 */
class RewardedAdImpl extends FullscreenAdImpl<RewardedAdListener, RewardedAd> implements RewardedAd {

    RewardedAdImpl(final String id, final RewardedAdCallback callback) {
        super(id, callback);
    }

    @Override
    void onClose(final RewardedAdListener listener) {
        // The reward comes before onClose, so a listener handling the close already holds the
        // reward.
        listener.onReward();
        super.onClose(listener);
    }
}
