/*
 * Holds one process-wide settings object, taken from a session response or, failing that, from a
 * file written by storeConfigJson and parsed on first use. onResponse replaces the cached settings
 * when a response carries them, sends one label value per key to AttributionSession and passes
 * non-empty ranges to AdManager. getThreshold and getEnableFunc read through getConfig, so they
 * use the stored file until a response arrives. A stored file counts only if its parsed version is
 * non-null.
 */
package app.state;

import app.promo.SettingsResponse;

import ads.AdManager;

import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AttributionSession;
import com.appsflyer.JsonMapper;

import api.ApiResponse;

import app.billing.AppUtils;
import app.store.SdkConfig;

import codec.StringDecoder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class RemoteConfig {

    private static String TAG = "";

    static {
        TAG = StringDecoder.decode(new byte[]{}, "");
    }

    /**
     * Null until a response or the stored file supplies settings; getConfig fills it lazily.
     */
    private SettingsResponse.SettingsData config = null;
    private String pendingKey = "";
    private static final RemoteConfig instance = new RemoteConfig();

    public static RemoteConfig getInstance() {
        return instance;
    }

    /**
     * response.data must be a SessionPayload or the cast throws; a payload without settings keeps
     * whatever is already cached.
     */
    public void onResponse(ApiResponse response) {
        if (response.data == null) {
            return;
        }
        if (((ApiResponse.SessionPayload) response.data).config != null) {
            this.config = ((ApiResponse.SessionPayload) response.data).config;
        }
        // Runs even when the response carried no settings, so a file-backed copy can still drive
        // the label and range steps below.
        getConfig();
        if (config != null) {
            if (config.version != null) {
                try {
                    // A null labels map or any other failure in this block is swallowed, so the
                    // range step below still runs.
                    Iterator<Map.Entry<String, Map<String, String>>>iterator = config.labels.entrySet()
                            .iterator();
                    Map<Object, Object>map = new HashMap<>();
                    while (iterator.hasNext()) {
                        Map.Entry<String, Map<String, String>> next = iterator.next();
                        // Keeps from each inner map only the entry under one fixed key; a label
                        // without that entry is put with a null value.
                        map.put(next.getKey(),
                                next.getValue()
                                        .get(StringDecoder.decode(new byte[]{}, "")))
                        ;
                    }
                    // An empty result skips AttributionSession entirely, so earlier data there is
                    // not overwritten with nothing.
                    if (!map.isEmpty()) {
                        AttributionSession.setData(map);
                    }
                } catch (Exception e) {
                }
            }
        }


        // Ranges are forwarded only when settings exist, have a version and hold at least one
        // entry; any other case is just logged.
        if (config != null && config.version != null && config.ranges != null && !config.ranges.isEmpty()) {
            AdManager.getInstance().handleConfigLists(config.ranges);
        } else {
            Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        }
    }

    /**
     * Saves a nested object from the body only if it holds a non-empty value under the checked
     * field; loadConfig later reads the same file back. A parse failure or missing outer object
     * prints the error and writes nothing.
     */
    public void storeConfigJson(String body) {
        try {
            JSONObject result = new JSONObject(body);
            JSONObject data = result.getJSONObject(StringDecoder.decode(new byte[]{}, ""));
            try {
                if (data.has(StringDecoder.decode(new byte[]{}, ""))) {
                    JSONObject config = data.getJSONObject(StringDecoder.decode(new byte[]{}, ""));
                    if (config.has(StringDecoder.decode(new byte[]{}, ""))
                            && !TextUtils.isEmpty(config.getString(StringDecoder.decode(new byte[]{}, "")))) {
                        String configStr = config.toString();
                        if (!TextUtils.isEmpty(configStr)) {
                            AppUtils.writeFile(SdkConfig.getContext(), StringDecoder.decode(new byte[]{}, ""), configStr, true);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the file is absent or lacks a version, config stays null and the file is read again on
     * each call.
     */
    public SettingsResponse.SettingsData getConfig() {
        if (config == null) {
            config = loadConfig();
        }
        return config;
    }

    /**
     * Returns 0.0f when there are no settings or no display block.
     */
    public float getThreshold() {
        try {
            if (getConfig() != null && config.display != null) {
                return config.display.scale;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0.0f;
    }

    private SettingsResponse.SettingsData loadConfig() {
        String config = AppUtils.readFile(SdkConfig.getContext(), StringDecoder.decode(new byte[]{}, ""), true);
        if (!TextUtils.isEmpty(config)) {
            SettingsResponse.SettingsData data = JsonMapper.getMapper().fromJson(config, SettingsResponse.SettingsData.class);
            if (data != null && data.version != null) {
                return data;
            }
        }
        return null;
    }


    /**
     * True only when the stored value parses to a number equal to 1: "1" and "1.0" give true, "0"
     * gives false, and "true" fails to parse, prints the error and gives false. A missing key is
     * logged with the key.
     */
    public boolean getEnableFunc(String key) {
        SettingsResponse.SettingsData config = this.getConfig();
        Map<String, Object> result = null;
        if (config != null) {
            if (config.extras != null) {
                result = config.extras;
            }
        }
        if (result != null && result.containsKey(key)) {
            String data = result.get(key).toString();
            try {
                if (Double.parseDouble(data) == 1) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + key);
        }
        return false;
    }
}
