/*
 * Snapshots one ad request for the AdInfo interface. The constructor stores what the caller
 * passed, and it reads the package name, the active network type and the carrier once, from the
 * Fyber SDK's context. The other values are looked up at each call from the default locale, system
 * properties, build info, system resources and Fyber's config. Fields read from the context stay
 * null when the SDK has no context. AdSdkImpl creates one per request and keeps it under the unit
 * id, so each id answers for its latest request.
 */
package bootstrap;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fyber.inneractive.sdk.config.IAConfigManager;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.f.b0.r_2;
import com.fyber.inneractive.sdk.h.g_2;
import com.fyber.inneractive.sdk.util.IAlog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import app.ads2.AdInfo;

/**
 * What one ad request asked for, with the app and device it was asked from. What nothing in the
 * program supplies (mediation, consent, advertising id, unit settings, lists) is left empty.
 */
class AdInfoImpl implements AdInfo {

    /**
     * Package-visible so AdSdkImpl can serialize it for getAdContent; may be null.
     */
    final JSONObject payload;
    private final String sessionId;
    private final String placementId;
    private final JSONObject extras;
    /**
     * For interstitial and rewarded requests, width and height hold MATCH_PARENT (-1) rather than
     * a size in pixels.
     */
    private final int width;
    private final int height;
    private final String bundleId;
    private final String connectionType;
    private final String carrier;

    AdInfoImpl(final String sessionId, final String placementId, final JSONObject payload, final Map<String, String> extras, final int width, final int height) {
        this.sessionId = sessionId;
        this.placementId = placementId;
        this.payload = payload;
        // Null extras become an empty object, so getExtras never returns null. A given map is
        // copied into a new JSONObject, so later changes to the caller's map do not show.
        this.extras = (extras == null) ? new JSONObject() : new JSONObject(extras);
        this.width = width;
        this.height = height;
        final Context context = InneractiveAdManager.getContext();
        bundleId = (context == null) ? null : context.getPackageName();
        // Null when the device has no active network; otherwise Android's type label, such as
        // "WIFI" or "MOBILE".
        final NetworkInfo network = (context == null) ? null : ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        connectionType = (network == null) ? null : network.getTypeName();
        // Read once at construction, so a carrier change after the request is not seen.
        carrier = (context == null) ? null : ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
    }

    @Override
    public String getMediationName() {
        return null;
    }

    @Override
    public String getBundleId() {
        return bundleId;
    }

    @Override
    public String getPublisherId() {
        return InneractiveAdManager.getAppId();
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public String getAppVersion() {
        return IAConfigManager.K.v;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public String getCountryCode() {
        // Comes from the default locale, not from the SIM or the network, so a device set to en_US
        // returns "US" wherever it is.
        return Locale.getDefault().getCountry();
    }

    @Override
    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    @Override
    public Boolean getConsent() {
        return null;
    }

    @Override
    public String getUserAgent() {
        // The JVM's http.agent system property, or null when it is unset.
        return System.getProperty("http.agent");
    }

    @Override
    public g_2 getBannerUnit(final String unitId) {
        return null;
    }

    @Override
    public r_2 getVideoUnit(final String unitId) {
        return null;
    }

    @Override
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getDeviceModel() {
        return Build.MODEL;
    }

    @Override
    public String getConnectionType() {
        return connectionType;
    }

    @Override
    public String getCarrier() {
        return carrier;
    }

    @Override
    public List<String> getKeywords() {
        return Collections.emptyList();
    }

    @Override
    public int getOrientation() {
        // Read from the system resources, so it reflects the device configuration rather than any
        // Activity's own; values are Configuration.ORIENTATION_* constants.
        return Resources.getSystem().getConfiguration().orientation;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public List<Integer> getTrackerIds() {
        return Collections.emptyList();
    }

    @Override
    public List<String> getBlockedAdvertisers() {
        return Collections.emptyList();
    }

    @Override
    public List<Integer> getErrorCodes() {
        return Collections.emptyList();
    }

    @Override
    public boolean isDebug() {
        return IAlog.a == Log.VERBOSE;
    }

    @Override
    public JSONObject getExtras() {
        return extras;
    }

    @Override
    public String getAdvertisingId() {
        return null;
    }
}
