/*
 * Callback contract for the ad SDK wrapper: SpinManager relays each OkSpin listener event here,
 * covering init, icon load, show and click, interactive open and close, and offer wall open and
 * close, with an Error on failures.
 */
package ad.spin;

import com.spin.ok.gp.utils.Error;

public interface SpinCallback {
    void onInitSuccess();
    void onInitFailed(Error error);

    void onIconReady(String iconId);
    void onIconLoadFailed(String iconId, Error error);
    void onIconShowFailed(String iconId, Error error);
    void onIconClick(String iconId);

    void onInteractiveOpen(String iconId);
    void onInteractiveOpenFailed(String iconId, Error error);

    void onInteractiveClose(String iconId);

    void onOfferWallOpen(String offerWallId);

    void onOfferWallOpenFailed(String offerWallId, Error error);

    void onOfferWallClose(String offerWallId);

}
