/*
 * Static front that forwards every call to the singletons of AdFlyManager, RewardedAdManager and
 * SpinManager and keeps no state of its own. The Application overload of init reads the AdFly key,
 * secret and rewarded unit id and the OkSpin app id from the settings map and sets up all three
 * managers. The Activity overload then hands the current activity to AdFly and OkSpin. Rewarded
 * sources come in as JSON or as maps, and the remaining methods act on placements or icon ids.
 */
package sdk;

import ad.spin.SpinManager;

import ads.frequency.LimiterListener;
import ads.rewarded.RewardedAdManager;

import app.ads.AdFlyManager;

import android.app.Activity;
import android.app.Application;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * The front of the secondary ad SDKs: AdFly (app.ads.AdFlyManager, its rewarded sources in
 * ads.rewarded.RewardedAdManager) and OkSpin (SpinManager). Their keys come with the settings
 * handed to init.
 */
public class AdSdk {

    public static void init(Application application, Map<String, String> settings, boolean ready) {
        // A key missing from settings reaches the manager as null, since Map.get returns null for
        // an absent key.
        AdFlyManager.getInstance().initialize(application, settings.get("adFlyAppKey"),
                settings.get("adFlyAppSecret"), settings.get("adFlyRewardedUnitId"));
        // RewardedAdManager takes nothing from the settings here; its sources come through
        // loadFromJson or loadFromMaps.
        RewardedAdManager.getInstance().init();
        SpinManager.getInstance().init(application, settings.get("okSpinAppId"));
    }

    public static void init(Activity activity) {
        AdFlyManager.getInstance().init(activity);
        SpinManager.getInstance().init(activity);
    }

    public static void loadFromJson(JSONArray sources) {
        RewardedAdManager.getInstance().loadAds(sources);
    }

    public static void loadFromMaps(List<Map<String, Object>> sources) {
        RewardedAdManager.getInstance().loadAdsFromMaps(sources);
    }

    public static void setRewardedListener(LimiterListener listener) {
        RewardedAdManager.getInstance().setListener(listener);
    }

    public static boolean hasRewardedVideoAd(String placement) {
        return RewardedAdManager.getInstance().hasRewardedVideo(placement);
    }

    public static void showRewardedVideoAd(String placement) {
        RewardedAdManager.getInstance().showRewardedVideo(placement);
    }

    public static void adFlyShowIconAd(String placement, int width, int height, int x, int y, boolean force) {
        AdFlyManager.getInstance().showInteractive(placement, width, height, x, y, force);
    }

    public static void adFlyHideIconAd(String placement) {
        AdFlyManager.getInstance().hideInteractive(placement);
    }

    public static void okSpinLoadIconAd(String iconId) {
        SpinManager.getInstance().loadIcon(iconId);
    }

    public static boolean okSpinIsIconReady(String iconId) {
        return SpinManager.getInstance().isIconReady(iconId);
    }

    public static void okSpinShowIconAd(String iconId, int width, int height, int x, int y) {
        SpinManager.getInstance().showIcon(iconId, width, height, x, y);
    }

    public static void okSpinHideIconAd(String iconId) {
        // Hiding maps to removeIcon, which takes the icon view out of its overlay rather than
        // leaving it in place, as SpinManagerTest checks.
        SpinManager.getInstance().removeIcon(iconId);
    }

    public static boolean okSpinIsInteractiveReady(String iconId) {
        return SpinManager.getInstance().isInteractiveReady(iconId);
    }

    public static void okSpinOpenInteractive(String iconId) {
        SpinManager.getInstance().openInteractive(iconId);
    }
}
