/*
 * Receives fullscreen ad events: impression, click, close, and errors tagged with an AdErrorType.
 */
package app.ads2;

public interface AdEventListener {
    void onImpression();
    void onError(AdErrorType errorType);
    void onClick();
    void onClose();
}
