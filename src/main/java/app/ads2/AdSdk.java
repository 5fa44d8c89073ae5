/*
 * Entry point for ad work. create initializes the ad manager with the app id, stores the version
 * in its config, sets its log level and returns the one shared instance. The subclass held in
 * INSTANCE provides the abstract request, lookup, mute and content methods.
 */
package app.ads2;

import android.content.Context;
import android.util.Log;

import com.fyber.inneractive.sdk.config.IAConfigManager;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.util.IAlog;

import java.util.Map;

import org.json.JSONObject;

import bootstrap.AdSdkImpl;

public abstract class AdSdk {

    /**
     * Built eagerly when the class loads, so every call to create returns this same object.
     */
    public static final AdSdk INSTANCE = new AdSdkImpl();

    public static AdSdk create(final Context context, final String appId, final String version, final boolean debug) {
        InneractiveAdManager.initialize(context, appId);
        IAConfigManager.K.v = version;
        // When debug is true the level is Log.VERBOSE; otherwise it is Log.WARN.
        IAlog.a = (debug) ? Log.VERBOSE : Log.WARN;
        return INSTANCE;
    }

    public static String getVersion() {
        return InneractiveAdManager.getVersion();
    }

    public abstract AdInfo getCurrentRequest();

    public abstract AdInfo getAdUnit(final String id);

    public abstract void setMuted(final boolean muted);

    public abstract boolean isMuted();

    public abstract void requestAd(final String id, final JSONObject payload, final Map<String, String> extras, final BannerAdCallback callback);

    public abstract void requestAd(final String id, final JSONObject payload, final Map<String, String> extras, final InterstitialAdCallback callback);

    public abstract void requestAd(final String id, final JSONObject payload, final Map<String, String> extras, final RewardedAdCallback callback);

    public abstract String getAdContent(final AdRequest request);

}
