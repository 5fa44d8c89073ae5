/*
 * Reports how an ad request ended: either an error or the loaded ad of type T.
 */
package app.ads2;

public interface AdCallback<T extends Ad> {
    void onAdFailed(AdError error);
    void onAdLoaded(T ad);
}
