/*
 * A fullscreen ad shown over an activity, which reports its events to a listener of type T.
 */
package app.ads2;

import android.app.Activity;

public interface FullscreenAd<T extends AdEventListener> extends Ad {

    void show(final Activity activity, final T listener);

    boolean isAvailable();

}
