/*
 * Implements AdSdk on Fyber. Every requestAd overload builds the ad object for its format and
 * hands it to request, which records an AdInfoImpl both as the current request and under the unit
 * id, then starts loading. Banner requests carry the banner's fixed size, and interstitial and
 * rewarded requests carry MATCH_PARENT for both dimensions. The muted flag is only stored and
 * returned here.
 */
package bootstrap;

import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import app.ads2.Ad;
import app.ads2.AdInfo;
import app.ads2.AdRequest;
import app.ads2.AdSdk;
import app.ads2.BannerAdCallback;
import app.ads2.InterstitialAdCallback;
import app.ads2.RewardedAdCallback;

/**
 * The program's AdSdk over the Fyber SDK: each request keeps what it asked for as AdInfo and
 * loads an ad of its format, which answers the request's callback.
 */
public class AdSdkImpl extends AdSdk {

    /**
     * One random id for the life of this object, shared by every AdInfo it creates.
     */
    private final String sessionId = UUID.randomUUID().toString();
    /**
     * A repeated id replaces the earlier AdInfo, so getAdUnit returns the latest request for that
     * unit, or null for an id never requested.
     */
    private final Map<String, AdInfoImpl> units = new HashMap<>();
    private AdInfoImpl currentRequest;
    private boolean muted;

    @Override
    public AdInfo getCurrentRequest() {
        return currentRequest;
    }

    @Override
    public AdInfo getAdUnit(final String id) {
        return units.get(id);
    }

    @Override
    public void setMuted(final boolean muted) {
        this.muted = muted;
    }

    @Override
    public boolean isMuted() {
        return muted;
    }

    @Override
    public void requestAd(final String id, final JSONObject payload, final Map<String, String> extras, final BannerAdCallback callback) {
        request(id, payload, extras, BannerAdImpl.WIDTH, BannerAdImpl.HEIGHT, new BannerAdImpl(id, callback));
    }

    @Override
    public void requestAd(final String id, final JSONObject payload, final Map<String, String> extras, final InterstitialAdCallback callback) {
        request(id, payload, extras, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new InterstitialAdImpl(id, callback));
    }

    @Override
    public void requestAd(final String id, final JSONObject payload, final Map<String, String> extras, final RewardedAdCallback callback) {
        request(id, payload, extras, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new RewardedAdImpl(id, callback));
    }

    @Override
    public String getAdContent(final AdRequest request) {
        // The argument is ignored: the result is the payload of the latest request of any unit, or
        // null if no request was made or it had no payload.
        return (currentRequest == null || currentRequest.payload == null) ? null : currentRequest.payload.toString();
    }

    private void request(final String id, final JSONObject payload, final Map<String, String> extras, final int width, final int height, final Ad ad) {
        // Recorded before loading starts; a later request overwrites currentRequest even while
        // this ad is still loading.
        currentRequest = new AdInfoImpl(sessionId, id, payload, extras, width, height);
        units.put(id, currentRequest);
        ad.load();
    }
}
