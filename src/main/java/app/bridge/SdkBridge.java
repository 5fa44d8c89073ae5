/*
 * Provides static entry points that the LayaAir JavaScript side calls to reach native ad,
 * analytics, billing, device-info, vibration and store features. Many queries come in pairs: a
 * plain method returns the value directly, and a callback twin computes the same value and passes
 * it back through ExportJavaFunction.CallBackToJS with the caller's cb object. Ad display, Umeng
 * events, vibration and store launches are wrapped in Runnables and queued on SdkConfig's handler,
 * so they run after the bridge call has returned. Lookups, billing and most core Tracker calls run
 * directly on the calling thread. Most methods first write a verbose log line under TAG.
 */
package app.bridge;

import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.JsonMapper;
import com.umeng.analytics.MobclickAgent;

import analytics.Tracker;

import ads.AdManager;

import app.billing.BillingFacade;
import app.metrics.PurchaseReporter;
import app.store.SdkConfig;
import app.util.AppInfo;
import app.billing.AppUtils;
import app.util.LaunchMask;
import app.util.DeviceInfo;
import app.util.VibrationUtil;

import codec.StringDecoder;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import layaair.game.browser.ExportJavaFunction;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 给JS调用的桥接类
 */
public class SdkBridge {
    /**
     * Log tag shared by every Log call in this class. It is a mutable static, so reassigning it
     * changes the tag for all later log lines.
     */
    private static String TAG = StringDecoder.decode(new byte[]{}, "");

    // ================= 初始化 ==================

    public static void init(String info) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        // The flag on the shared ActivityHolder is set synchronously, before the delayed work is
        // queued, so any code reading initCalled sees true as soon as init returns.
        ActivityHolder.getInstance().initCalled = true;

        // 延时10毫秒执行
        SdkConfig.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on SdkConfig's handler after the delay. The launch mask is detached first
                // and CacheStore is emptied second, inside one Runnable, so neither step runs
                // without the other.
                LaunchMask.getInstance().detach();
                CacheStore.getInstance().clear();
            }
        }, 10);
    }

    /**
     * 登录成功后回调
     */
    public static void onLoginSuccess(String userId, String analyticsUrl) {
        // The Tracker called below is the imported analytics.Tracker. The app.core.Tracker used
        // later in this class is a separate type reached by its full name.
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // 登录成功后回调
        Tracker.onLoginSuccess(userId, analyticsUrl);
    }

    // ======================= 广告相关 =======================

    public static boolean hasRewardedVideoAd(String placementId) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        // Synchronous check: JS gets the readiness boolean as the direct return value of the
        // bridge call.
        return AdManager.getInstance().hasRewardedVideo(placementId);
    }

    /**
     * Performs the same readiness check as hasRewardedVideoAd, but hands the result back by
     * calling into JS with cb instead of returning it.
     */
    public static void callbackHasRewardedVideoAd(Object cb, String placementId) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        boolean isReady = AdManager.getInstance().hasRewardedVideo(placementId);
        ExportJavaFunction.CallBackToJS(cb, StringDecoder.decode(new byte[]{}, ""), isReady);
    }

    public static void showRewardedVideoAd(final String placementId) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // The show request is queued rather than run in place, so it executes on the handler's
        // thread after this method has already returned to JS.
        SdkConfig.getHandler().post(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().showRewardedVideo(placementId);
            }
        });
    }

    public static boolean hasInterstitialAd(String placementId) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        return AdManager.getInstance().hasInterstitialAd(placementId);
    }

    public static void callbackHasInterstitialAd(Object cb, String placementId) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        // Mirrors callbackHasRewardedVideoAd for interstitials. The boolean is read once and
        // passed to CallBackToJS.
        boolean isReady = AdManager.getInstance().hasInterstitialAd(placementId);
        ExportJavaFunction.CallBackToJS(cb, StringDecoder.decode(new byte[]{}, ""), isReady);
    }

    public static void showInterstitialAd(final String placementId) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        SdkConfig.getHandler().post(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().showInterstitialAd(placementId);
            }
        });
    }

    /**
     * bannerAdPlace is an int position value that is forwarded to AdManager unchanged inside the
     * queued Runnable.
     */
    public static void showBannerAd(final int bannerAdPlace) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        SdkConfig.getHandler().post(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().showBannerAd(bannerAdPlace);
            }
        });
    }

    public static void dismissBannerAd() {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Because the dismiss goes through the same handler as showBannerAd, a dismiss issued
        // after a show is queued behind it and runs later.
        SdkConfig.getHandler().post(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().hideBannerAd();
            }
        });
    }

    // ===================== 事件相关 ====================

    public static void logEvent(String key) {
        // Each single-argument overload fixes normal to false. The flag itself is only forwarded
        // to Tracker and never interpreted here.
        logEvent(key, false);
    }

    public static void logEvent(String key, boolean normal) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + key + StringDecoder.decode(new byte[]{}, "") + normal);
        // A key equal to this decoded constant is dropped before reaching Tracker. This is the
        // only filtering the method applies.
        if (StringDecoder.decode(new byte[]{}, "").equals(key))
            return;

        // Every accepted call records a count of exactly 1. Repeated calls are accumulated by
        // Tracker, not here.
        Tracker.recordCount(key, 1, normal);
    }

    public static void logEventStatus(String key, String value) {
        logEventStatus(key, value, false);
    }

    public static void logEventStatus(String key, String value, boolean normal) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + key + StringDecoder.decode(new byte[]{}, "") + value
                + StringDecoder.decode(new byte[]{}, "") + normal);
        // Applies the same key filter as logEvent before the label is recorded.
        if (StringDecoder.decode(new byte[]{}, "").equals(key))
            return;
        Tracker.recordLabel(key, value, normal);
    }

    public static void logEventNormal(String key, String json) {
        logEventNormal(key, json, false);
    }

    public static void logEventNormal(String key, String json, boolean normal) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + key + StringDecoder.decode(new byte[]{}, "") + normal);
        // Null or zero-length JSON is rejected with an error log, and no event is sent.
        if (TextUtils.isEmpty(json)) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }

        try {
            // The anonymous TypeToken subclass keeps the generic HashMap<String, Object> type at
            // runtime, so the mapper builds a map rather than a raw object.
            java.lang.reflect.Type type = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            HashMap<String, Object> map = JsonMapper.getMapper().fromJson(json, type);
            Tracker.sendMap(key, map, normal);
        } catch (Exception e) {
            // Any parse or send failure is only printed. The event is lost and the JS caller
            // receives no signal.
            e.printStackTrace();
        }
    }

    public static void logEventNormal(String key, Map<String, Object> map) {
        logEventNormal(key, map, false);
    }

    public static void logEventNormal(String key, Map<String, Object> map, boolean normal) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + key + StringDecoder.decode(new byte[]{}, "") + normal);
        // Unlike the JSON overload, this one has no emptiness or null check: the map goes straight
        // to Tracker.sendMap as given.
        Tracker.sendMap(key, map, normal);
    }

    public static void setLogDebug(boolean isDebug) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + isDebug);
    }

    // ============================ 友盟统计相关 ==================
    public static void reportError(String msg) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // 上报错误
        com.appsflyer.ErrorReporter.reportError(msg);
    }

    public static void onEvent(final String key) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        // Posting defers the Umeng call onto the handler's thread. The key is captured as a final
        // for use inside the Runnable.
        SdkConfig.getHandler().post(new Runnable() {
            @Override
            public void run() {
                MobclickAgent.onEvent(SdkConfig.getContext(), key);
            }
        });
    }

    public static void onEvent(final String key, final String value) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        SdkConfig.getHandler().post(new Runnable() {
            @Override
            public void run() {
                MobclickAgent.onEvent(SdkConfig.getContext(), key, value);
            }
        });
    }

    public static void onEventMap(final String key, String json) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        // The JSON is parsed on the calling thread before anything is posted. If parseJsonToMap
        // returns null, the event is dropped entirely, whereas onEventValue substitutes an empty
        // map.
        final Map<String, String> map = AppUtils.parseJsonToMap(json);
        if (map == null) {
            return;
        }

        SdkConfig.getHandler().post(new Runnable() {
            @Override
            public void run() {
                MobclickAgent.onEvent(SdkConfig.getContext(), key, map);
            }
        });
    }

    public static void onEventMap(final String key, final Map<String, String> map) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        if (map == null) {
            return;
        }

        SdkConfig.getHandler().post(new Runnable() {
            @Override
            public void run() {
                MobclickAgent.onEvent(SdkConfig.getContext(), key, map);
            }
        });
    }

    public static void onEventValue(final String key, final String json, int tags) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        // For example, unparseable JSON makes parseJsonToMap return null here. The event is then
        // still sent, with an empty attribute map and the given tags.
        Map<String, String> map = AppUtils.parseJsonToMap(json);
        if (map == null) {
            map = new HashMap<>();
        }
        // Delegates to the Map overload. Its null check cannot trigger on this path, because map
        // has been made non-null above.
        onEventValue(key, map, tags);
    }

    public static void onEventValue(final String key, final Map<String, String> map, final int tags) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        if (map == null) {
            return;
        }

        SdkConfig.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // tags is forwarded unchanged as the int argument of MobclickAgent.onEventValue.
                MobclickAgent.onEventValue(SdkConfig.getContext(), key, map, tags);
            }
        });

    }

    public static void gameLog(String log) {
        // Writes the game's string verbatim as a verbose log under TAG, with no prefix added.
        Log.v(TAG, log);
    }

    // ===================== 计费相关 ===============

    public static boolean isBillingInitSuccess() {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        // Both this method and its callback twin read the state from PurchaseReporter at call
        // time. Nothing is cached in the bridge.
        return PurchaseReporter.getInstance().isBillingInitSuccess();
    }

    public static void callbackBillingInitSuccess(Object cb) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        boolean isInitSuccess = PurchaseReporter.getInstance().isBillingInitSuccess();
        ExportJavaFunction.CallBackToJS(cb, StringDecoder.decode(new byte[]{}, ""), isInitSuccess);
    }

    public static void launchBillingFlow(String key) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + key);

        // Not posted to the handler, unlike the ad calls. The product key goes to BillingFacade
        // unchanged.
        BillingFacade.launchBillingFlow(key);
    }

    /**
     * 消耗掉购买数据
     */
    public static void consumeBillingIapPurchase(String jsonStr) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + jsonStr);
        // The purchase JSON is forwarded as one unparsed string. PurchaseReporter is responsible
        // for interpreting it.
        PurchaseReporter.getInstance().consumeBillingIapPurchase(jsonStr);
    }

    // ==================== 系统监听相关 =======================

    public static boolean isNetworkAvailable() {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Evaluated afresh on each call, using SdkConfig's context.
        return DeviceInfo.isNetworkAvailable(SdkConfig.getContext());
    }

    public static void callbackNetworkAvailable(Object cb) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        boolean result = DeviceInfo.isNetworkAvailable(SdkConfig.getContext());
        ExportJavaFunction.CallBackToJS(cb, StringDecoder.decode(new byte[]{}, ""), result);
    }

    public static String countryLanguageCode() {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        // Reads the locale from the resource configuration, which can differ from the
        // Locale.getDefault() value that countryCode uses.
        String code = SdkConfig.getContext().getResources().getConfiguration().locale.toString();
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + code);

        // A null or zero-length locale string skips the rewrite and is returned as is.
        if (!TextUtils.isEmpty(code)) {
            // First replaces one decoded substring with another, then splits the result on a
            // decoded separator.
            code = code.replace(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            String[] array = code.split(StringDecoder.decode(new byte[]{}, ""));
            // The code is shortened only when there are three or more segments. A value splitting
            // into a, b and c becomes a plus separator plus b; one or two segments keep the
            // rewritten string whole.
            if (array.length > 2) {
                // 只保留前两段
                code = array[0] + StringDecoder.decode(new byte[]{}, "") + array[1];
            }
        }
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + code);
        return code;
    }

    public static void callbackCountryLanguageCode(Object cb) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Reuses countryLanguageCode, so the direct and callback paths normalize and log the code
        // identically.
        String code = countryLanguageCode();
        ExportJavaFunction.CallBackToJS(cb, StringDecoder.decode(new byte[]{}, ""), code);
    }

    /**
     * 获取国家信息
     */
    public static String countryCode() {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Locale.getCountry gives the region of the default locale, which can be empty when that
        // locale carries no region.
        String countryCode = Locale.getDefault().getCountry();
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + countryCode);

        return countryCode;
    }

    public static void callbackCountryCode(Object cb) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        String code = countryCode();
        ExportJavaFunction.CallBackToJS(cb, StringDecoder.decode(new byte[]{}, ""), code);
    }

    public static String ipCountryCode() {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        String ipCountryCode = app.core.Tracker.getInstance().getUserId();
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + ipCountryCode);
        return ipCountryCode;
    }

    public static void callbackIpCountryCode(Object cb) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        String code = app.core.Tracker.getInstance().getUserId();
        ExportJavaFunction.CallBackToJS(cb, StringDecoder.decode(new byte[]{}, ""), code);
    }

    public static double serverTimeMillis() {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // The server time is returned as a double. Millisecond epoch values, around 1.7 trillion,
        // are far below 2^53, so the conversion loses no precision.
        return app.core.Tracker.getInstance().getServerTime();
    }

    public static long serverTimeMillisLong() {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        return app.core.Tracker.getInstance().getServerTime();
    }

    public static void callbackServerTimeLong(Object cb) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // The callback path passes the value to JS as a long, matching serverTimeMillisLong rather
        // than the double variant.
        long time = app.core.Tracker.getInstance().getServerTime();
        ExportJavaFunction.CallBackToJS(cb, StringDecoder.decode(new byte[]{}, ""), time);
    }

    // ===================== 开发调试相关 ===========================

    public static void showMediationDebugger() {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        try {
            // Uses the activity held by ActivityHolder. Any exception is printed and swallowed, so
            // the JS call still returns normally.
            com.appsflyer.MediationSdk.showMediationDebugger(ActivityHolder.getInstance().activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ===================== 震动相关接口 ========================

    /**
     * 单次强度振动
     *
     * @param milliseconds 振动时长ms
     * @param amplitude    振动强度
     */
    public static void vibrateOneShot(final int milliseconds, final int amplitude) {
        // Vibration calls are queued without logging. Duration and amplitude reach VibrationUtil
        // unchanged.
        SdkConfig.getHandler().post(new Runnable() {
            @Override
            public void run() {
                VibrationUtil.vibrateOneShot(SdkConfig.getContext(), milliseconds, amplitude);
            }
        });
    }

    /**
     * 自定义波形振动
     */
    public static void vibrateWaveform(final String patternText, final int repeat) {
        SdkConfig.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // patternText is passed raw to vibratePatternJson, which does the parsing. repeat
                // is forwarded unchanged.
                VibrationUtil.vibratePatternJson(SdkConfig.getContext(), patternText, repeat);
            }
        });
    }

    /**
     * 取消震动
     */
    public static void vibrateCancel() {
        SdkConfig.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Because the cancel uses the same handler as the vibrate calls, a cancel issued
                // after a vibrate request runs after it.
                VibrationUtil.cancelVibration(SdkConfig.getContext());
            }
        });
    }

    public static void pMaxGetConfig(String json) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        // The list starts empty and is reported even when parsing fails.
        List<Integer> list = new ArrayList<>();
        try {
            // Invalid JSON, a missing array key or an element that is not an Integer throws and
            // jumps to the catch. Elements already added stay in the list, so the array [3, 7,
            // "x"] yields [3, 7].
            JSONObject jsonObject = new JSONObject(json);
            JSONArray array = jsonObject.getJSONArray(StringDecoder.decode(new byte[]{2, 93, 87, 2, 104, 88, 5, 65}, ""));
            for (int i = 0; i < array.length(); i++) {
                list.add((Integer) array.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // reportIds is reached in every case, including with an empty list after a failure on the
        // first element.
        app.core.Tracker.getInstance().reportIds(list);
    }

    public static void pMaxCreate(int channel, String type, String isDebug) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        try {
            // Exceptions thrown by the core Tracker's pMaxCreate are printed and swallowed. The
            // three arguments are passed through unchanged.
            app.core.Tracker.getInstance().pMaxCreate(channel, type, isDebug);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stuffCreate(int channel, String json) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        try {
            // The channel and raw JSON go to sendEventText. Any failure is printed and swallowed,
            // as in pMaxCreate.
            app.core.Tracker.getInstance().sendEventText(channel, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearSdkState() {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Delegates to the core Tracker's flush on the calling thread.
        app.core.Tracker.getInstance().flush();
    }

    public static void orderHistory(String json) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // The JSON is forwarded unparsed to the core Tracker.
        app.core.Tracker.getInstance().orderHistory(json);
    }

    public static void updateOrderState(String json) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // The JSON is forwarded unparsed, as in orderHistory.
        app.core.Tracker.getInstance().updateOrderState(json);
    }

    /**
     * 打开到谷歌商店指定包名
     * @param pkg 指定包名，如果为空则为本包名打开谷歌商店
     */
    public static void openAppInPlay(final String pkg) {
        SdkConfig.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // pkg is resolved inside the Runnable. A null or empty pkg falls back to this
                // app's own package name.
                String url = (TextUtils.isEmpty(pkg)) ? AppInfo.getPackageName(SdkConfig.getContext()) : pkg;
                // The campaign id from the core Tracker is sent to openDeepLink together with the
                // target and the held activity.
                AppUtils.openDeepLink(ActivityHolder.getInstance().activity, url, app.core.Tracker.getInstance().getCampaignId());
            }
        });
    }

    /**
     * 功能开关检查接口
     */
    public static boolean getEnableFunc(String func) {
        // Answered synchronously and without logging, straight from the core Tracker at call time.
        return app.core.Tracker.getInstance().getEnableFunc(func);
    }

    /**
     * 显示AdFly广告
     */
    public static void adFlyShowIconAd(final String placementId, final int width, final int height, final int left, final int top, final boolean autoAdjust) {
        // Size, position and autoAdjust are forwarded unchanged, and only placementId is logged.
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + placementId);
        SdkConfig.getHandler().post(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().adFlyShowIconAd(placementId, width, height, left, top, autoAdjust);
            }
        });
    }

    /**
     * 隐藏AdFly广告
     */
    public static void adFlyHideIconAd(final String placementId) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + placementId);
        SdkConfig.getHandler().post(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().adFlyHideIconAd(placementId);
            }
        });
    }

    /**
     * 加载OkSpin广告
     * @param placementId 位置ID
     */
    public static void okSpinLoadIconAd(String placementId) {
        // The load is queued on the handler. Readiness is then queried separately through
        // okSpinIsIconReady, which runs synchronously.
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + placementId);
        SdkConfig.getHandler().post(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().okSpinLoadIconAd(placementId);
            }
        });
    }

    /**
     * 查询OkSpin广告是否加载完成
     * @param placementId 位置ID
     */
    public static boolean okSpinIsIconReady(String placementId) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + placementId);
        // The readiness result is logged before it is returned to JS.
        boolean isReady = AdManager.getInstance().okSpinIsIconReady(placementId);
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + isReady);
        return isReady;
    }

    /**
     * 显示OkSpin iconAd
     * @param placementId 位置ID
     */
    public static void okSpinShowIconAd(String placementId, final int width, final int height, final int left, final int top) {
        // Width, height, left and top are forwarded unchanged to AdManager inside the queued
        // Runnable.
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + placementId);
        SdkConfig.getHandler().post(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().okSpinShowIconAd(placementId, width, height, left, top);
            }
        });
    }

    /**
     * 隐藏OkSpin iconAd
     * @param placementId 位置ID
     */
    public static void okSpinHideIconAd(String placementId) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + placementId);
        // Hiding goes through the same handler as okSpinShowIconAd, so a hide issued after a show
        // runs after it.
        SdkConfig.getHandler().post(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().okSpinHideIconAd(placementId);
            }
        });
    }

    /**
     * 查询OkSpin互动广告是否准备就绪
     * @param placementId 位置ID
     */
    public static boolean okSpinIsInteractiveReady(String placementId) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + placementId);
        // Synchronous readiness check; the boolean is returned directly, with no callback variant.
        return AdManager.getInstance().okSpinIsInteractiveReady(placementId);
    }

    /**
     * 打开OkSpin互动广告
     * @param placementId 位置ID
     */
    public static void okSpinOpenInteractive(String placementId) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + placementId);
        // Opening is queued like the other OkSpin actions, so it runs after this bridge call has
        // returned.
        SdkConfig.getHandler().post(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().okSpinOpenInteractive(placementId);
            }
        });
    }
}
