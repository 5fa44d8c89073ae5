/*
 * Describes the context of an ad request. It covers app, publisher and placement identifiers,
 * device and network details, consent, keywords, size and orientation, tracker and error lists,
 * and extras. Unit lookups by id return banner or video unit objects from the ad library.
 */
package app.ads2;

import java.util.List;

import org.json.JSONObject;

public interface AdInfo {

    String getMediationName();

    String getBundleId();

    String getPublisherId();

    String getPlacementId();

    String getAppVersion();

    String getSessionId();

    String getCountryCode();

    String getLanguage();

    /**
     * The return type is a boxed Boolean, so null is possible as well as true and false.
     */
    Boolean getConsent();

    String getUserAgent();

    com.fyber.inneractive.sdk.h.g_2 getBannerUnit(String unitId);

    com.fyber.inneractive.sdk.f.b0.r_2 getVideoUnit(String unitId);

    String getOsVersion();

    String getDeviceModel();

    String getConnectionType();

    String getCarrier();

    List<String> getKeywords();

    int getOrientation();

    int getWidth();

    int getHeight();

    List<Integer> getTrackerIds();

    List<String> getBlockedAdvertisers();

    List<Integer> getErrorCodes();

    boolean isDebug();

    JSONObject getExtras();

    String getAdvertisingId();

}
