/*
 * Receives banner display events: impressions, clicks, and size changes given as width and height.
 */
package app.ads2;

public interface AdEventCallback {
    void onImpression();
    void onClick();
    void onSizeChanged(final int width, final int height);
}
