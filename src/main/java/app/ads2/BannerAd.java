/*
 * A banner ad shown inside a parent view, with readiness, expiry and size queries.
 */
package app.ads2;

import android.view.ViewGroup;

public interface BannerAd extends Ad {

    void show(final ViewGroup parent, final AdEventCallback callback);

    boolean isReady();

    boolean isExpired();

    int getAdWidth();

    int getAdHeight();

}
