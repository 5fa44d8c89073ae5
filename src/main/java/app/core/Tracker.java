/*
 * Acts as one app-wide entry point for lifecycle hooks, analytics events and remote settings, and
 * it is registered as an ActivityLifecycleCallbacks. Most public methods call useNewSdk() on every
 * call and forward to one of two backends, for example EventRouter versus DataSync or
 * TrackingConfig versus TrackingState. The track* methods send MobclickAgent events and add a
 * second event while isFirstRun() is true. They share three pieces of state: the static
 * firstRunCache, the launchTime and connectStartTime timestamps, and an activityCount counter.
 * init must run before the other methods because isFirstRun and the track* methods read
 * SdkConfig.getContext().
 */
package app.core;

import app.billing.BillingFacade;

import app.metrics.EventRouter;
import app.metrics.PurchaseReporter;

import app.billing2.DataSync;
import app.billing2.TimeSync;

import app.util.AnalyticsEvents;
import app.billing.AppUtils;
import app.store.SdkConfig;
import app.util.DeviceInfo;

import app.state.RemoteConfig;
import app.state.SessionManager;
import app.state.TrackingState;

import config.store.ConfigHolder;
import config.store.RemoteConfigLoader;
import config.store.TrackingConfig;

import events.EventBus;
import events.EventType;

import net.valroza.ConnectionManager;

import cache.LegacyCache;

import com.appsflyer.ErrorReporter;
import com.appsflyer.MediationSdk;
import com.appsflyer.AppSwitches;
import com.appsflyer.AttributionSdk;

import codec.StringDecoder;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Created eagerly when the class loads. The private constructor makes this the only instance,
     * so the timestamp and counter fields below are shared by every caller.
     */
    private static final Tracker INSTANCE = new Tracker();

    public static Tracker getInstance() {
        return INSTANCE;
    }

    /**
     * Null means the stored flag has not been read yet. After the first read it keeps that answer
     * for the rest of the process, even though the stored value is then overwritten.
     */
    private static Boolean firstRunCache = null;
    /**
     * Both timestamps start at instance creation. If trackConnected runs before any
     * trackConnectStart, its duration is measured from the moment the class loaded.
     */
    private long launchTime = System.currentTimeMillis();
    private long connectStartTime = System.currentTimeMillis();
    /**
     * Only trackResume increments this and nothing resets it, so its count == 1 checks fire only
     * on the first resume of the process.
     */
    private int activityCount = 0;

    private Tracker() {
    }

    /**
     * SdkConfig.init comes first because isFirstRun and trackLaunch both read
     * SdkConfig.getContext(). Calling isFirstRun here fills the cache before trackLaunch uses it.
     */
    public void init(Application application) {
        SdkConfig.init(application);
        isFirstRun();
        trackLaunch();
    }

    /**
     * Read again on every call and never cached, so each method picks its backend at call time; if
     * the switch changes mid-process, successive calls can reach different backends.
     */
    public boolean useNewSdk() {
        return AppSwitches.useNewSdk();
    }

    /**
     * On a fresh install the stored boolean is missing, so the default true is returned, cached,
     * and false is written back immediately. Every later call in this process still returns true,
     * while the next process start reads false.
     */
    public boolean isFirstRun() {
        if (firstRunCache == null) {
            firstRunCache = AppUtils.getBoolean(SdkConfig.getContext(), StringDecoder.decode(new byte[]{}, ""), true);
            if (firstRunCache) {
                AppUtils.putBoolean(SdkConfig.getContext(), StringDecoder.decode(new byte[]{}, ""), false);
            }
        }
        return firstRunCache;
    }

    /**
     * Only the new path registers activities with PurchaseReporter, which matches the
     * PurchaseReporter resume and pause calls made only on that path.
     */
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        if (useNewSdk()) {
            PurchaseReporter.getInstance().register(activity);
        }
    }

    /**
     * Both branches post ON_RESUME and notify ErrorReporter, AttributionSdk and MediationSdk in
     * the same order; the new path also resumes BillingFacade and PurchaseReporter.
     */
    public void onActivityResumed(@NonNull Activity activity) {
        if (useNewSdk()) {
            EventBus.getInstance().post(EventType.ON_RESUME, null);
            ErrorReporter.onResume(activity);
            AttributionSdk.onResume();
            BillingFacade.onResume(activity);
            MediationSdk.onResume(activity);
            PurchaseReporter.getInstance().onResume(activity);
        } else {
            EventBus.getInstance().post(EventType.ON_RESUME, null);
            ErrorReporter.onResume(activity);
            AttributionSdk.onResume();
            MediationSdk.onResume(activity);
        }
    }

    /**
     * Mirrors onActivityResumed, except BillingFacade has no pause call; on the new path it is
     * released later, in onActivityDestroyed.
     */
    public void onActivityPaused(@NonNull Activity activity) {
        if (useNewSdk()) {
            EventBus.getInstance().post(EventType.ON_PAUSE, null);
            ErrorReporter.onPause(activity);
            AttributionSdk.onPause();
            MediationSdk.onPause(activity);
            PurchaseReporter.getInstance().onPause(activity);
        } else {
            EventBus.getInstance().post(EventType.ON_PAUSE, null);
            ErrorReporter.onPause(activity);
            AttributionSdk.onPause();
            MediationSdk.onPause(activity);
        }
    }

    public void onActivityDestroyed(@NonNull Activity activity) {
        if (useNewSdk()) {
            BillingFacade.release(activity);
        }
    }

    /**
     * Started, stopped and save-state are empty because the interface requires them but this
     * tracker ignores those events.
     */
    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    /**
     * The two paths call different analytics.Tracker.init overloads: the old one takes an extra
     * decoded string argument.
     */
    public void initChannel(Application application) {
        if (useNewSdk()) {
            analytics.Tracker.init(application);
        } else {
            analytics.Tracker.init(application, StringDecoder.decode(new byte[]{}, ""));
        }
    }

    /**
     * Both branches are identical; the payload is the network-availability result computed at the
     * moment of posting.
     */
    public void reportNetworkState() {
        if (useNewSdk()) {
            EventBus.getInstance().post(EventType.NETWORK_CHANGED, DeviceInfo.isNetworkAvailable(SdkConfig.getContext()));
        } else {
            EventBus.getInstance().post(EventType.NETWORK_CHANGED, DeviceInfo.isNetworkAvailable(SdkConfig.getContext()));
        }
    }

    /**
     * The remaining getters follow the same pattern: the new path reads TrackingConfig,
     * RemoteConfigLoader or ConfigHolder, and the old path reads TrackingState, RemoteConfig or
     * SessionManager.
     */
    public void flushEvents() {
        if (useNewSdk()) {
            TrackingConfig.getInstance().reportIfNeeded();
        } else {
            TrackingState.getInstance().reportIfNeeded();
        }
    }

    public boolean isSdkEnabled() {
        if (useNewSdk()) {
            return TrackingConfig.getInstance().isEnabled();
        } else {
            return TrackingState.getInstance().isEnabled();
        }
    }

    public String getCampaignId() {
        if (useNewSdk()) {
            return TrackingConfig.getInstance().getCampaignId();
        } else {
            return TrackingState.getInstance().getCampaignId();
        }
    }

    public float getRatio() {
        if (useNewSdk()) {
            return TrackingConfig.getInstance().getPercentage();
        } else {
            return TrackingState.getInstance().getPercentage();
        }
    }

    public float getScale() {
        if (useNewSdk()) {
            return RemoteConfigLoader.getInstance().getFloatParam();
        } else {
            return RemoteConfig.getInstance().getThreshold();
        }
    }

    public String getUserId() {
        if (useNewSdk()) {
            return ConfigHolder.getInstance().getStoredToken();
        } else {
            return SessionManager.getInstance().getUserId();
        }
    }

    /**
     * Both paths read the same TimeSync singleton, so the switch does not affect this value.
     */
    public long getServerTime() {
        if (useNewSdk()) {
            return TimeSync.getInstance().getServerTime();
        } else {
            return TimeSync.getInstance().getServerTime();
        }
    }

    public void reportIds(List<Integer> ids) {
        if (useNewSdk()) {
            EventRouter.getInstance().requestByIds(ids);
        } else {
            DataSync.getInstance().fetchByIds(ids);
        }
    }

    /**
     * The event name is always put into the map. The category is added only when TextUtils.isEmpty
     * is false, so a null or "" category is left out. Both branches build the same map; the
     * backend is chosen again inside sendEvent.
     */
    public void pMaxCreate(int eventType, String eventName, String eventCategory) {
        if (useNewSdk()) {
            Map<String, String> data = new HashMap<>();
            data.put(StringDecoder.decode(new byte[]{}, ""), eventName);
            if (!TextUtils.isEmpty(eventCategory)) {
                data.put(StringDecoder.decode(new byte[]{}, ""), eventCategory);
            }
            sendEvent(eventType, data);
        } else {
            Map<String, String> data = new HashMap<>();
            data.put(StringDecoder.decode(new byte[]{}, ""), eventName);
            if (!TextUtils.isEmpty(eventCategory)) {
                data.put(StringDecoder.decode(new byte[]{}, ""), eventCategory);
            }
            sendEvent(eventType, data);
        }
    }

    /**
     * Shared sink for map-based events, including those built by pMaxCreate.
     */
    public void sendEvent(int eventType, Map<String, String> data) {
        if (useNewSdk()) {
            EventRouter.getInstance().reportEvent(eventType, data);
        } else {
            DataSync.getInstance().postReport(eventType, data);
        }
    }

    public void sendEventText(int eventType, String message) {
        if (useNewSdk()) {
            EventRouter.getInstance().reportEventWithId(eventType, message);
        } else {
            DataSync.getInstance().postSingleValue(eventType, message);
        }
    }

    /**
     * Triggers a full pull from the chosen backend; unlike reportIds, it takes no ids.
     */
    public void flush() {
        if (useNewSdk()) {
            EventRouter.getInstance().requestFullSync();
        } else {
            DataSync.getInstance().fetchItems();
        }
    }

    public void orderHistory(String json) {
        if (useNewSdk()) {
            EventRouter.getInstance().handleSingleJson(json);
        } else {
            DataSync.getInstance().refreshItems(json);
        }
    }

    public void updateOrderState(String json) {
        if (useNewSdk()) {
            EventRouter.getInstance().handleTopicsJson(json);
        } else {
            DataSync.getInstance().onMessage(json);
        }
    }

    /**
     * Resetting launchTime here sets the base that trackResume uses to measure time to first
     * resume.
     */
    public void trackLaunch() {
        launchTime = System.currentTimeMillis();
        MobclickAgent.onEvent(SdkConfig.getContext(), StringDecoder.decode(new byte[]{}, ""));
        if (isFirstRun()) {
            MobclickAgent.onEvent(SdkConfig.getContext(), StringDecoder.decode(new byte[]{}, ""));
        }
    }

    /**
     * Sets the base for trackConnected's duration; a second call before connecting moves that base
     * forward.
     */
    public void trackConnectStart() {
        connectStartTime = System.currentTimeMillis();
        MobclickAgent.onEvent(SdkConfig.getContext(), StringDecoder.decode(new byte[]{}, ""));
        if (isFirstRun()) {
            MobclickAgent.onEvent(SdkConfig.getContext(), StringDecoder.decode(new byte[]{}, ""));
        }
    }

    public void trackConnected() {
        // The cast to int keeps only the low 32 bits, which is exact below Integer.MAX_VALUE ms
        // (about 24.8 days). For example, a start at 10000 and a connect at 11500 gives a reported
        // value of 1500.
        long duration = System.currentTimeMillis() - connectStartTime;
        AnalyticsEvents.onEventValue(SdkConfig.getContext(), StringDecoder.decode(new byte[]{}, ""), null, (int) duration);
        MobclickAgent.onEvent(SdkConfig.getContext(), StringDecoder.decode(new byte[]{}, ""));
        if (isFirstRun()) {
            MobclickAgent.onEvent(SdkConfig.getContext(), StringDecoder.decode(new byte[]{}, ""));
            AnalyticsEvents.onEventValue(SdkConfig.getContext(), StringDecoder.decode(new byte[]{}, ""), null, (int) duration);
        }
    }

    public void trackAppStart() {
        MobclickAgent.onEvent(SdkConfig.getContext(), StringDecoder.decode(new byte[]{}, ""));
        if (isFirstRun()) {
            MobclickAgent.onEvent(SdkConfig.getContext(), StringDecoder.decode(new byte[]{}, ""));
        }
    }

    public void trackExit() {
        MobclickAgent.onEvent(SdkConfig.getContext(), StringDecoder.decode(new byte[]{}, ""));
        if (isFirstRun()) {
            MobclickAgent.onEvent(SdkConfig.getContext(), StringDecoder.decode(new byte[]{}, ""));
        }
    }

    public void trackPause() {
        MobclickAgent.onEvent(SdkConfig.getContext(), StringDecoder.decode(new byte[]{}, ""));
        if (isFirstRun()) {
            MobclickAgent.onEvent(SdkConfig.getContext(), StringDecoder.decode(new byte[]{}, ""));
        }
    }

    /**
     * For example, with launchTime at 1000 and the first resume at 3500, activityCount becomes 1
     * and the value 2500 is reported; later resumes send only the plain event.
     */
    public void trackResume() {
        activityCount++;
        long duration = System.currentTimeMillis() - launchTime;
        MobclickAgent.onEvent(SdkConfig.getContext(), StringDecoder.decode(new byte[]{}, ""));
        if (activityCount == 1) {
            AnalyticsEvents.onEventValue(SdkConfig.getContext(), StringDecoder.decode(new byte[]{}, ""), null, (int) duration);
        }
        // During the first run the counted event and the timed value are also sent under a second
        // key, with the same first-resume rule.
        if (isFirstRun()) {
            MobclickAgent.onEvent(SdkConfig.getContext(), StringDecoder.decode(new byte[]{}, ""));
            if (activityCount == 1) {
                AnalyticsEvents.onEventValue(SdkConfig.getContext(), StringDecoder.decode(new byte[]{}, ""), null, (int) duration);
            }
        }
    }

    /**
     * Shows the update prompt through the UpdateDialog singleton, which applies its own foreground
     * and dismissal checks.
     */
    public void showUpdateDialog(String message, boolean force, String url, String website) {
        UpdateDialog.getInstance().show(message, force, url, website);
    }

    /**
     * The new path clears ConnectionManager's cache and the old path clears LegacyCache's.
     */
    public void clearCache() {
        if (useNewSdk()) {
            ConnectionManager.getInstance().clearCache();
        } else {
            LegacyCache.getInstance().clearCache();
        }
    }

    public boolean getEnableFunc(String featureName) {
        if (useNewSdk()) {
            return RemoteConfigLoader.getInstance().getEnableFunc(featureName);
        } else {
            return RemoteConfig.getInstance().getEnableFunc(featureName);
        }
    }
}
