/*
 * Tracks an enabled flag from server config data, with a local fallback before any arrives. update
 * merges new data into the held state, pushes changes to CacheStore and preferences, and sends an
 * analytics event while enabled. Before state exists, isEnabled returns a stored boolean that
 * defaults to whether AttributionSession has a session id, or lastState when EnvironmentChecker
 * disallows tracking. reportIfNeeded pushes that fallback to CacheStore once ActivityHolder is
 * ready.
 */
package app.state;

import app.bridge.ActivityHolder;
import app.bridge.CacheStore;
import app.metrics.EnvironmentChecker;

import android.text.TextUtils;
import android.util.Log;

import app.store.SdkConfig;
import com.appsflyer.AttributionSession;
import com.umeng.analytics.MobclickAgent;

import api.ApiResponse;

import app.billing.AppUtils;

import codec.StringDecoder;

import org.json.JSONObject;

public class TrackingState {

    private static String TAG = "";

    private static final TrackingState instance;
    public String campaignId;
    /**
     * Set by the first update, after which the first preference write is not repeated.
     */
    private boolean initialReported = false;

    static {
        TAG = StringDecoder.decode(new byte[]{}, "");
        instance = new TrackingState();
    }

    public ApiResponse.ConfigData state = null;
    /**
     * Once state is non-null, isEnabled returns this instead of recomputing.
     */
    public boolean lastState = false;

    /**
     * Set when the pre-state fallback reports enabled, so a first update saying disabled still
     * pushes false to CacheStore even though lastState is already false.
     */
    private boolean enabledSeen = false;

    public static TrackingState getInstance() {
        return instance;
    }


    /**
     * The first call adopts settings as the held state; later calls merge into it with the raw
     * JSON.
     */
    public void update(ApiResponse.ConfigData settings, JSONObject raw) {
        if (state == null) {
            state = settings;
        } else {
            state.merge(settings, raw);
        }
        // Example: lastState false and merged enabled true pushes true to CacheStore and
        // preferences; equal values skip this.
        if (state.enabled != lastState) {
            CacheStore.getInstance().setEnabled(state.enabled);
            AppUtils.putBoolean(SdkConfig.getContext(), StringDecoder.decode(new byte[]{}, ""), state.enabled);
        } else if (!state.enabled && !initialReported && enabledSeen) {
            CacheStore.getInstance().setEnabled(state.enabled);
        }
        lastState = state.enabled;
        if (!initialReported) {
            // The first update writes the flag to preferences whether or not it changed.
            AppUtils.putBoolean(SdkConfig.getContext(), StringDecoder.decode(new byte[]{}, ""), state.enabled);
            initialReported = true;
        }
        if (isEnabled()) {
            MobclickAgent.onEvent(SdkConfig.getContext(), StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
        }
    }


    /**
     * Null or empty ids are ignored and the previous id is kept.
     */
    public void setCampaignId(String id) {
        if (!TextUtils.isEmpty(id)) {
            this.campaignId = id;
            Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + id);
            CacheStore.getInstance().saveCampaignId(id);
        }
    }

    public void reportIfNeeded() {
        if (state == null) { // no server state received yet
            ActivityHolder holder = ActivityHolder.getInstance();
            if (holder.ready) {
                CacheStore.getInstance().setEnabled(isEnabled());
            }
        }
    }

    private boolean hasDeviceId() {
        String id = AttributionSession.getSessionId();
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + id);
        return !TextUtils.isEmpty(id);
    }

    /**
     * Without state, the stored flag defaults to true when a session id exists; a true result
     * marks enabledSeen for update.
     */
    public boolean isEnabled() {
        if (state != null) {
            return lastState;
        } else {
            if (!EnvironmentChecker.getInstance().isTrackingAllowed()) {
                return lastState;
            }
            boolean has = hasDeviceId();
            boolean result = AppUtils.getBoolean(SdkConfig.getContext(), StringDecoder.decode(new byte[]{}, ""), has);
            if (result) {
                enabledSeen = true;
            }
            return result;
        }
    }

    public String getCampaignId() {
        return campaignId;
    }

    public float getPercentage() {
        return 100.0f;
    }
}
