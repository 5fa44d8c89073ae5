/*
 * Base class for each ad format. The constructor creates a Fyber ad spot for the unit id, load
 * asks the spot for an ad with this object as the listener, and the spot's result goes to the
 * format's callback. A successful load stamps a time on the monotonic clock, which isLoaded and
 * isExpired read, and destroy only sets a flag.
 */
package bootstrap;

import android.os.SystemClock;

import com.fyber.inneractive.sdk.external.InneractiveAdSpot;

import app.ads2.Ad;
import app.ads2.AdCallback;
import app.ads2.AdError;
import app.ads2.AdErrorType;

/**
 * An ad over a Fyber ad spot: load() requests the spot and answers the request's callback.
 * A loaded ad expires an hour after loading.
 */
abstract class AdImpl<T extends Ad> implements Ad, InneractiveAdSpot.RequestListener {

    static final long EXPIRY_MILLIS = 60 * 60 * 1000L;

    final InneractiveAdSpot spot;
    private final AdCallback<T> callback;
    /**
     * -1 means never loaded; elapsedRealtime is never negative, so any value from 0 up is a real
     * load time.
     */
    private long loadedAt = -1;
    private boolean destroyed;

    AdImpl(final String id, final AdCallback<T> callback) {
        this.spot = new InneractiveAdSpot(id);
        this.callback = callback;
    }

    @Override
    public void load() {
        spot.requestAd(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoaded(final InneractiveAdSpot spot) {
        loadedAt = SystemClock.elapsedRealtime();
        callback.onAdLoaded((T) this);
    }

    @Override
    public void onFailed(final InneractiveAdSpot spot, final String reason) {
        callback.onAdFailed(new AdError(AdErrorType.GENERIC_SHOW_ERROR, reason));
    }

    @Override
    public void destroy() {
        destroyed = true;
    }

    boolean isLoaded() {
        return loadedAt >= 0 && !destroyed;
    }

    public boolean isExpired() {
        // Uses elapsedRealtime, so changes to the wall clock do not matter: an ad loaded at 1,000
        // ms counts as expired from 3,601,000 ms. A destroyed ad can still report expired.
        return loadedAt >= 0 && SystemClock.elapsedRealtime() - loadedAt >= EXPIRY_MILLIS;
    }
}
