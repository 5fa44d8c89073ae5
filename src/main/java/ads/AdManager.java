/*
 * A process-wide singleton that sends the app's ad requests to separate rewarded-video,
 * interstitial and banner managers and passes their callbacks on to CacheStore and Tracker. Ad
 * settings arrive either as a JSON string through handleConfig or as typed lists through
 * handleConfigLists. The shared configLoaded flag means only the first path that loads rewarded
 * entries takes effect. initAds wires the listeners and needs an Activity before any show call can
 * report back. When no rewarded video is ready, showRewardedVideo falls back to an interstitial
 * and sets pendingInterstitial, so the interstitial callbacks also emit the rewarded-video events.
 */
package ads;

import ads.frequency.FrequencyLimiter;
import ads.frequency.LimiterListener;
import analytics.Tracker;
import app.bridge.CacheStore;
import app.promo.SettingsResponse;
import app.billing.AppUtils;
import app.store.SdkConfig;
import app.util.Logger;
import com.appsflyer.MediationSdk;
import com.appsflyer.AppLog;
import com.appsflyer.AppSwitches;
import com.appsflyer.JsonMapper;
import sdk.AdSdk;
import com.google.gson.reflect.TypeToken;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import static codec.StringDecoder.decode;

public class AdManager {
    /**
     * Created eagerly, and the private constructor leaves getInstance as the only way to reach it.
     */
    private static final AdManager INSTANCE = new AdManager();
    private static String TAG = decode(new byte[]{}, "");
    /**
     * Set once rewarded-video entries have loaded through either config path, after which both
     * handlers return early. Bounds alone never set it.
     */
    private boolean configLoaded = false;
    /**
     * True while an interstitial stands in for a rewarded video, and read by the interstitial
     * listener to report its display and close as rewarded-video events. showInterstitialAd clears
     * it.
     */
    private boolean pendingInterstitial = false;

    private AdManager() {
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /**
     * Puts the event name and an optional source in an inner object, wraps it in an outer payload
     * and hands it to Tracker. Any JSON or tracking exception is printed and swallowed, so the ad
     * call that triggered it carries on.
     */
    private void trackEvent(String eventName, String source) {
        try {
            JSONObject props = new JSONObject();
            JSONObject func = new JSONObject();
            func.put(decode(new byte[]{}, ""), eventName);
            // A null or empty source is left out of the payload rather than written as an empty
            // value.
            if (!TextUtils.isEmpty(source)) {
                func.put(decode(new byte[]{}, ""), source);
            }

            props.put(decode(new byte[]{}, ""), decode(new byte[]{}, ""));
            props.put(decode(new byte[]{}, ""), func);

            Tracker.trackJson(decode(new byte[]{}, ""), props);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The rewarded-video manager is always set up. The extra SDK starts only when the switch
     * allows it, and it receives the conversion map and SdkConfig's readiness at that moment.
     */
    public void init(Application application, Map<String, String> conversionData) {
        RewardedVideoManager.getInstance().init();

        if (AppSwitches.useExtraAdSdks()) {
            AdSdk.init(application, conversionData, SdkConfig.isReady());
        }
    }

    /**
     * Parses the config JSON. When the extra-SDK switch is on and both expected keys are present,
     * it passes the reward array to RewardedVideoManager and the bounds array to AdSdk.
     */
    public void handleConfig(String jsonData) {
        Log.v(TAG, decode(new byte[]{}, ""));
        AppLog.v(TAG, decode(new byte[]{}, "") + jsonData);

        // Empty input or an already loaded config makes this a no-op, although the two log lines
        // above still run.
        if (TextUtils.isEmpty(jsonData)) return;
        if (configLoaded) return;

        try {
            JSONObject root = new JSONObject(jsonData);

            // Both keys must be present even though each array is then checked on its own, so one
            // missing key skips both.
            if (AppSwitches.useExtraAdSdks()
                    && root.has(decode(new byte[]{}, ""))
                    && root.has(decode(new byte[]{}, ""))) {

                JSONArray rewardsJson = root.optJSONArray(decode(new byte[]{}, ""));
                JSONArray boundsJson = root.optJSONArray(decode(new byte[]{}, ""));

                if (rewardsJson != null && rewardsJson.length() > 0) {
                    Log.v(TAG, decode(new byte[]{}, ""));
                    RewardedVideoManager.getInstance().loadFromJson(rewardsJson);
                    // Only a non-empty reward array marks the config as loaded, so a config that
                    // carries only bounds can be followed by another one.
                    configLoaded = true;
                }

                if (boundsJson != null && boundsJson.length() > 0) {
                    Log.v(TAG, decode(new byte[]{}, ""));
                    AdSdk.loadFromJson(boundsJson);
                }
            }
        } catch (Exception e) {
            // Malformed JSON is printed and dropped, and configLoaded stays false so a later call
            // can retry.
            e.printStackTrace();
        }
    }

    /**
     * Gives the same outcome as handleConfig but starts from parsed lists. Each list is serialised
     * to JSON and read back as generic maps, because the receiving managers take List<Map<String,
     * Object>> rather than Bounds.
     */
    public void handleConfigLists(Map<String, List<SettingsResponse.Bounds>> config) {
        Log.v(TAG, decode(new byte[]{}, ""));
        // Unlike handleConfig, the loaded check runs before any input validation.
        if (configLoaded) return;

        try {
            // A null or empty map, or the switch being off, returns without touching configLoaded.
            if (config == null || config.isEmpty()) return;
            if (!AppSwitches.useExtraAdSdks()) return;

            List<SettingsResponse.Bounds> rewards = config.get(decode(new byte[]{}, ""));
            List<SettingsResponse.Bounds> bounds = config.get(decode(new byte[]{}, ""));

            if (rewards != null && rewards.size() > 0) {
                // The round trip through the shared mapper turns each Bounds into a map keyed by
                // its serialised field names.
                String json = JsonMapper.getMapper().toJson(rewards);
                Log.v(TAG, decode(new byte[]{}, ""));
                Logger.logVerbose(TAG, decode(new byte[]{}, "") + json);

                List<Map<String, Object>> rewardsList =
                        JsonMapper.getMapper().fromJson(json, new TypeToken<List<Map<String, Object>>>() {
                        }.getType());
                RewardedVideoManager.getInstance().loadFromMaps(rewardsList);
                configLoaded = true;
            }

            if (bounds != null && bounds.size() > 0) {
                String json = JsonMapper.getMapper().toJson(bounds);
                Log.v(TAG, decode(new byte[]{}, ""));
                Logger.logVerbose(TAG, decode(new byte[]{}, "") + json);

                List<Map<String, Object>> boundsList =
                        JsonMapper.getMapper().fromJson(json, new TypeToken<List<Map<String, Object>>>() {
                        }.getType());
                AdSdk.loadFromMaps(boundsList);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Called with a live Activity after init. Mediation starts first, then the rewarded,
     * interstitial and banner managers with their listeners, and last the extra SDK if it is
     * enabled.
     */
    public void initAds(Activity activity, ViewGroup container) {
        MediationSdk.init(activity);
        initRewardedVideo(activity);
        initInterstitial(activity);
        initBanner(activity, container);

        if (AppSwitches.useExtraAdSdks()) {
            AdSdk.init(activity);
        }
    }

    public boolean hasRewardedVideo(String adUnitId) {
        // Reports an ad as available if either a rewarded video or an interstitial for the same
        // unit id is ready, since the interstitial is the fallback showRewardedVideo uses.
        return RewardedVideoManager.getInstance().hasRewardedVideo(adUnitId) || hasInterstitialAd(adUnitId);
    }

    public void showRewardedVideo(String adUnitId) {
        trackEvent(decode(new byte[]{}, ""), null);

        // Falls back to an interstitial when no rewarded video is loaded, setting
        // pendingInterstitial so the interstitial listener reports rewarded events. This path
        // skips the chance and cool-down checks in showInterstitialAd.
        if (RewardedVideoManager.getInstance().hasRewardedVideo(adUnitId)) {
            RewardedVideoManager.getInstance().showRewardedVideo(adUnitId);
        } else {
            pendingInterstitial = true;
            InterstitialAdManager.getInstance().showInterstitialAd(adUnitId);
        }
    }

    public boolean hasInterstitialAd(String adUnitId) {
        return InterstitialAdManager.getInstance().hasInterstitialAd(adUnitId);
    }

    public void showInterstitialAd(String adUnitId) {
        // Clears any fallback marker so a plain interstitial is not reported as a rewarded video.
        pendingInterstitial = false;

        // A random gate that skips the show unless rollChance succeeds with the tracker's ratio.
        if (!AppUtils.rollChance(app.core.Tracker.getInstance().getRatio())) {
            Log.v(TAG, decode(new byte[]{}, ""));
            return;
        }

        // Cool-down check: getScale is in seconds and is converted to milliseconds. For example,
        // scale 30 with the last display 20 000 ms ago gives 20 000 < 30 000, so the ad is
        // skipped.
        long now = new Date().getTime();
        if (now - InterstitialAdManager.getInstance().getLastDisplayTime() <
                app.core.Tracker.getInstance().getScale() * 1000F) {
            Log.v(TAG, decode(new byte[]{}, ""));
            return;
        }

        InterstitialAdManager.getInstance().showInterstitialAd(adUnitId);
    }

    public void showBannerAd(int position) {
        BannerAdManager.getInstance().showBannerAd(position);
    }

    public void hideBannerAd() {
        BannerAdManager.getInstance().reset();
    }

    /**
     * Start and stop events are both tracked and forwarded to CacheStore under the limiter's
     * label. Rewarded and closed events are only forwarded.
     */
    private void initRewardedVideo(Activity activity) {
        RewardedAdManager.getInstance().initialize(activity);
        RewardedVideoManager.getInstance().setCallback(new LimiterListener() {
            @Override
            public void onAdStarted(FrequencyLimiter limiter) {
                trackEvent(decode(new byte[]{}, ""), decode(new byte[]{}, ""));
                CacheStore.getInstance().onRewardedVideoAdStarted(limiter.getLabel());
            }

            @Override
            public void onAdStopped(FrequencyLimiter limiter) {
                trackEvent(decode(new byte[]{}, ""), decode(new byte[]{}, ""));
                CacheStore.getInstance().onRewardedVideoAdStopped(limiter.getLabel());
            }

            @Override
            public void onAdRewarded(FrequencyLimiter limiter) {
                CacheStore.getInstance().onRewardedVideoAdRewarded(limiter.getLabel());
            }

            @Override
            public void onAdClosed(FrequencyLimiter limiter) {
                CacheStore.getInstance().onRewardedVideoAdClosed(limiter.getLabel());
                // Closing a rewarded video restarts the interstitial cool-down that
                // showInterstitialAd checks.
                InterstitialAdManager.getInstance().updateDisplayTime();
            }
        });
    }

    /**
     * Interstitial display, click and hide events go to CacheStore, while the load, failure and
     * reward callbacks do nothing.
     */
    private void initInterstitial(Activity activity) {
        InterstitialAdManager.getInstance()
                .setListener(new AdCallback() {
                    @Override
                    public void onAdLoaded(String adUnitId) {
                    }

                    @Override
                    public void onAdLoadFailed(String adUnitId) {
                    }

                    @Override
                    public void onAdDisplayed(String adUnitId) {
                        // An interstitial shown as a rewarded fallback is tracked as such before
                        // the normal interstitial notification.
                        if (pendingInterstitial) {
                            trackEvent(decode(new byte[]{}, ""), decode(new byte[]{}, ""));
                        }
                        CacheStore.getInstance().onInterstitialAdDisplayed(adUnitId);
                    }

                    @Override
                    public void onUserRewarded(String adUnitId) {
                    }

                    @Override
                    public void onAdClicked(String adUnitId) {
                        CacheStore.getInstance().onInterstitialAdClicked(adUnitId);
                    }

                    @Override
                    public void onAdHidden(String adUnitId) {
                        // For a fallback show, hiding the interstitial also reports a rewarded
                        // stop and close on the same unit id, so CacheStore sees the rewarded
                        // sequence end.
                        if (pendingInterstitial) {
                            trackEvent(decode(new byte[]{}, ""), decode(new byte[]{}, ""));
                            CacheStore.getInstance().onRewardedVideoAdStopped(adUnitId);
                            CacheStore.getInstance().onRewardedVideoAdClosed(adUnitId);
                        }
                        CacheStore.getInstance().onInterstitialAdHidden(adUnitId);
                    }
                })
                .initialize(activity);
    }

    /**
     * Banner display, click and hide events are forwarded straight to CacheStore, and the
     * container is handed to the banner manager when it initialises.
     */
    private void initBanner(Activity activity, ViewGroup container) {
        BannerAdManager.getInstance()
                .setListener(new AdCallback() {
                    @Override
                    public void onAdLoaded(String adUnitId) {
                    }

                    @Override
                    public void onAdLoadFailed(String adUnitId) {
                    }

                    @Override
                    public void onAdDisplayed(String adUnitId) {
                        CacheStore.getInstance().onBannerAdDisplayed(adUnitId);
                    }

                    @Override
                    public void onUserRewarded(String adUnitId) {
                    }

                    @Override
                    public void onAdClicked(String adUnitId) {
                        CacheStore.getInstance().onBannerAdClicked(adUnitId);
                    }

                    @Override
                    public void onAdHidden(String adUnitId) {
                        CacheStore.getInstance().onBannerAdHidden(adUnitId);
                    }
                })
                .initialize(activity, container);
    }

    /**
     * This and the icon and interactive helpers below are thin gates on the extra-SDK switch. When
     * it is off, load, show, hide and open calls do nothing and readiness queries return false.
     */
    public void adFlyShowIconAd(String placement, int width, int height, int x, int y, boolean force) {
        if (AppSwitches.useExtraAdSdks()) {
            AdSdk.adFlyShowIconAd(placement, width, height, x, y, force);
        }
    }

    public void adFlyHideIconAd(String adUnitId) {
        if (AppSwitches.useExtraAdSdks()) {
            AdSdk.adFlyHideIconAd(adUnitId);
        }
    }

    public void okSpinLoadIconAd(String adUnitId) {
        if (AppSwitches.useExtraAdSdks()) {
            AdSdk.okSpinLoadIconAd(adUnitId);
        }
    }

    public boolean okSpinIsIconReady(String adUnitId) {
        if (AppSwitches.useExtraAdSdks()) {
            return AdSdk.okSpinIsIconReady(adUnitId);
        } else {
            return false;
        }
    }

    public void okSpinShowIconAd(String adUnitId, int width, int height, int x, int y) {
        if (AppSwitches.useExtraAdSdks()) {
            AdSdk.okSpinShowIconAd(adUnitId, width, height, x, y);
        }
    }

    public void okSpinHideIconAd(String adUnitId) {
        if (AppSwitches.useExtraAdSdks()) {
            AdSdk.okSpinHideIconAd(adUnitId);
        }
    }

    public boolean okSpinIsInteractiveReady(String adUnitId) {
        if (AppSwitches.useExtraAdSdks()) {
            return AdSdk.okSpinIsInteractiveReady(adUnitId);
        } else {
            return false;
        }
    }

    public void okSpinOpenInteractive(String adUnitId) {
        if (AppSwitches.useExtraAdSdks()) {
            AdSdk.okSpinOpenInteractive(adUnitId);
        }
    }
}
