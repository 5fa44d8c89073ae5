/*
 * Shows a fixed-size banner once into a given parent, sizing it in dp converted to pixels, and
 * reports size, impression and clicks to the caller's event callback. The view field doubles as
 * the shown flag that isReady checks, and destroy detaches the view again.
 */
package bootstrap;

import android.view.View;
import android.view.ViewGroup;

import app.ads2.AdEventCallback;
import app.ads2.BannerAd;
import app.ads2.BannerAdCallback;

/**
 * A 320x50 dp banner: shown once into its parent, it reports its size and the impression,
 * and each tap as a click; destroy() takes it out again.
 */
class BannerAdImpl extends AdImpl<BannerAd> implements BannerAd {

    /**
     * Width and height are in dp: show scales them to pixels, while getAdWidth and getAdHeight
     * report them unscaled.
     */
    static final int WIDTH = 320;
    static final int HEIGHT = 50;

    private View view;

    BannerAdImpl(final String id, final BannerAdCallback callback) {
        super(id, callback);
    }

    @Override
    public void show(final ViewGroup parent, final AdEventCallback callback) {
        if (!isReady()) {
            return;
        }
        // At density 2.0 the view gets 640 by 100 pixels, while onSizeChanged still reports 320 by
        // 50.
        final float density = parent.getResources().getDisplayMetrics().density;
        view = spot.createView(parent.getContext());
        view.setOnClickListener(v -> callback.onClick());
        parent.addView(view, new ViewGroup.LayoutParams(Math.round(WIDTH * density), Math.round(HEIGHT * density)));
        callback.onSizeChanged(WIDTH, HEIGHT);
        callback.onImpression();
    }

    @Override
    public boolean isReady() {
        // Once show has set view this stays false, so a second show returns without adding another
        // view.
        return isLoaded() && view == null && !isExpired();
    }

    @Override
    public int getAdWidth() {
        return WIDTH;
    }

    @Override
    public int getAdHeight() {
        return HEIGHT;
    }

    @Override
    public void destroy() {
        super.destroy();
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
