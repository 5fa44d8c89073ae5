/*
 * Binds the fullscreen ad to the interstitial listener and callback types, adding no behaviour of
 * its own.
 */
package bootstrap;

import app.ads2.InterstitialAd;
import app.ads2.InterstitialAdCallback;
import app.ads2.InterstitialAdListener;

class InterstitialAdImpl extends FullscreenAdImpl<InterstitialAdListener, InterstitialAd> implements InterstitialAd {

    InterstitialAdImpl(final String id, final InterstitialAdCallback callback) {
        super(id, callback);
    }
}
