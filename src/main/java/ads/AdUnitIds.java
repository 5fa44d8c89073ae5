/*
 * Holds constant app and ad-unit identifiers, each produced by decode when the class loads: two
 * sets of banner, interstitial and rewarded unit ids, plus an app id and key.
 */
package ads;

import static codec.StringDecoder.decode;

public class AdUnitIds {

    public static final String maxBannerUnitId = decode(new byte[]{}, "");
    public static final String maxInterstitialUnitId = decode(new byte[]{}, "");
    public static final String maxRewardUnitId = decode(new byte[]{}, "");

    public static final String toponAppId = decode(new byte[]{}, "");
    public static final String toponAppKey = decode(new byte[]{}, "");

    public static final String toponBannerUnitId = decode(new byte[]{}, "");
    public static final String toponInterstitialUnitId = decode(new byte[]{}, "");
    public static final String toponRewardUnitId = decode(new byte[]{}, "");

}
