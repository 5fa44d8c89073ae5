/*
 * Shows an ad as a fullscreen Dialog over the activity at most once, with a shown flag that keeps
 * isAvailable false from then on. Dismissing the dialog goes through onClose, which subclasses
 * override to add to the close report.
 */
package bootstrap;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import app.ads2.Ad;
import app.ads2.AdCallback;
import app.ads2.AdErrorType;
import app.ads2.AdEventListener;
import app.ads2.FullscreenAd;

/**
 * A fullscreen ad: shown once over the activity, it reports the impression, each tap as a click
 * and its closing; an ad that can't be shown reports why.
 */
abstract class FullscreenAdImpl<T extends AdEventListener, A extends Ad> extends AdImpl<A> implements FullscreenAd<T> {

    private boolean shown;

    FullscreenAdImpl(final String id, final AdCallback<A> callback) {
        super(id, callback);
    }

    @Override
    public void show(final Activity activity, final T listener) {
        if (!isAvailable()) {
            // A missing load and an earlier show both report GENERIC_SHOW_ERROR; only expiry gets
            // its own type.
            listener.onError(isExpired() ? AdErrorType.EXPIRED_AD_ERROR : AdErrorType.GENERIC_SHOW_ERROR);
            return;
        }
        // This is set before the view is built, so a later show fails even if this one throws.
        shown = true;
        final View view = spot.createView(activity);
        view.setOnClickListener(v -> listener.onClick());
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(view);
        // However the dialog is dismissed, the close is reported through onClose.
        dialog.setOnDismissListener(d -> onClose(listener));
        dialog.show();
        listener.onImpression();
    }

    void onClose(final T listener) {
        listener.onClose();
    }

    @Override
    public boolean isAvailable() {
        return isLoaded() && !shown && !isExpired();
    }
}
