/*
 * Ties the generic load callback to banner ads, for banner requests.
 */
package app.ads2;

public interface BannerAdCallback extends AdCallback<BannerAd> {
}
