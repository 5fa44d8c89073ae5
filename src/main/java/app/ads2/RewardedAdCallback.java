/*
 * A load callback specialized to rewarded ads, used by rewarded requests.
 */
package app.ads2;

public interface RewardedAdCallback extends AdCallback<RewardedAd> {

}
