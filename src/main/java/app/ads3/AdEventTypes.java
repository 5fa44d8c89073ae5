/*
 * Holds string constants naming ad formats (banner, interstitial, video) and event kinds (request,
 * click, impression, revenue) for tracking labels.
 */
package app.ads3;

public class AdEventTypes {
    public static final String BANNER = "banner";
    public static final String INTERSTITIAL = "interstitial";
    public static final String VIDEO = "video";
    public static final String REQUEST = "request";
    public static final String CLICK = "click";
    public static final String IMPRESSION = "impression";
    public static final String REVENUE = "revenue";
}
