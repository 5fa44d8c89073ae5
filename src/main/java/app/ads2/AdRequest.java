/*
 * Carries request settings; the only one exposed here is a content URL.
 */
package app.ads2;

public interface AdRequest {
    void setContentUrl(final String url);
}
