/*
 * Turns server update responses into cached settings and package info, and passes parts of them on
 * to AttributionSdk and AdManager. getConfig and getPackageInfo return the in-memory copy, reading
 * and parsing a file only while that copy is null. applyResponse updates both caches, decompresses
 * the package payload, and then sends label values to AttributionSdk.setConversionData and ranges
 * to AdManager.handleConfigLists. saveConfigJson writes sections of raw config JSON to files on
 * its own, without touching the caches.
 */
package config.store;

import app.promo.UpdateResponse;
import app.promo.SettingsResponse;

import ads.AdManager;

import android.text.TextUtils;
import android.util.Log;

import codec.StringDecoder;

import com.appsflyer.JsonMapper;
import com.appsflyer.AttributionSdk;

import app.billing.AppUtils;
import app.store.SdkConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.util.AppInfo;

import org.json.JSONObject;

public class RemoteConfigLoader {
    private static String TAG = "";
    private static final RemoteConfigLoader instance;

    static {
        // TAG is assigned before the instance is created, so the constructor and every later call
        // see the decoded tag.
        TAG = StringDecoder.decode(new byte[] {}, "");
        instance = new RemoteConfigLoader();
    }

    /**
     * Stays null until applyResponse sets it or a file load succeeds; while it is null, each
     * getConfig call retries the file.
     */
    private SettingsResponse.SettingsWrapper cachedConfig = null;
    private UpdateResponse.PackageInfo cachedPackageInfo = null;
    /**
     * Holds the last non-empty decompressed payload; an empty decompression result leaves the
     * previous value in place.
     */
    private String cachedData = "";

    public static RemoteConfigLoader getInstance() {
        return instance;
    }

    /**
     * response must not be null. Settings are replaced only when present, and package info only
     * when both path and zip are non-empty; otherwise the previous cached values remain.
     */
    public void applyResponse(final UpdateResponse response) {
        if (response.data == null) {
            return;
        }

        if (response.data.settings != null) {
            SettingsResponse.SettingsWrapper cached = new SettingsResponse.SettingsWrapper();
            cached.settings = response.data.settings;
            cached.fileName = response.data.detail;
            cachedConfig = cached;
        }

        if (response.data.meta != null && !TextUtils.isEmpty(response.data.meta.path) && !TextUtils.isEmpty(response.data.meta.zip)) {
            cachedPackageInfo = response.data.meta;
        }

        // Reads the field directly rather than through getPackageInfo, so no file is consulted
        // here. A package kept from an earlier call is decompressed again even when this response
        // had no meta.
        if (cachedPackageInfo != null && !TextUtils.isEmpty(cachedPackageInfo.zip)) {
            String data = AppUtils.decompress(cachedPackageInfo.zip);

            if (!TextUtils.isEmpty(data)) {
                cachedData = data;

                if (AppInfo.isDebug(SdkConfig.getContext())) {
                    Log.v(TAG, cachedData);
                }
            }
        }

        // If neither the response nor the cache supplied settings, this may load them from the
        // file.
        SettingsResponse.SettingsWrapper cached = getConfig();

        if (cached != null && cached.settings != null && cached.settings.labels != null && !cached.settings.labels.isEmpty()) {
            try {
                Iterator<Map.Entry<String, Map<String, String>>> it = cached.settings.labels.entrySet().iterator();
                Map<String, String> map = new HashMap<>();

                // Keep one value per entry
                while (it.hasNext()) {
                    Map.Entry<String, Map<String, String>> item = it.next();
                    // A null inner map throws here, and the catch below skips setConversionData
                    // for every label.
                    map.put(item.getKey(), item.getValue().get(StringDecoder.decode(new byte[] {}, "")));
                }

                if (!map.isEmpty()) {
                    AttributionSdk.setConversionData(map);
                }
            } catch (Exception e) {
            }
        }

        if (cached != null && cached.settings != null && cached.settings.ranges != null && !cached.settings.ranges.isEmpty()) {
            // Ranges go to AdManager only when they are non-empty; otherwise only a log line is
            // written.
            AdManager.getInstance().handleConfigLists(cached.settings.ranges);
        } else {
            Log.v(TAG, StringDecoder.decode(new byte[] {}, ""));
        }
    }

    /**
     * Malformed content or a missing top-level object stops both writes. Each section has its own
     * try, so a failure in one does not prevent the other.
     */
    public void saveConfigJson(final String content) {
        try {
            JSONObject info = new JSONObject(content).getJSONObject(StringDecoder.decode(new byte[] {}, ""));

            try {
                if (info.has(StringDecoder.decode(new byte[] {}, "")) && info.has(StringDecoder.decode(new byte[] {}, ""))) {
                    JSONObject data = info.getJSONObject(StringDecoder.decode(new byte[] {}, ""));
                    String fileName = info.getString(StringDecoder.decode(new byte[] {}, ""));

                    // An empty file name writes nothing for this section.
                    if (!TextUtils.isEmpty(fileName)) {
                        JSONObject file = new JSONObject();
                        file.put(StringDecoder.decode(new byte[] {}, ""), data);
                        file.put(StringDecoder.decode(new byte[] {}, ""), fileName);
                        String filePromo = file.toString();

                        if (!TextUtils.isEmpty(filePromo)) {
                            AppUtils.writeFile(SdkConfig.getContext(), StringDecoder.decode(new byte[] {}, ""), filePromo, true);
                        }
                    }
                }
            } catch (Exception e) { e.printStackTrace(); }

            try {
                if (info.has(StringDecoder.decode(new byte[] {}, ""))) {
                    JSONObject meta = info.getJSONObject(StringDecoder.decode(new byte[] {}, ""));

                    // The meta object is written unchanged, but only when both keys exist and one
                    // of them is non-empty.
                    if (meta.has(StringDecoder.decode(new byte[] {}, "")) && meta.has(StringDecoder.decode(new byte[] {}, "")) && !TextUtils.isEmpty(meta.getString(StringDecoder.decode(new byte[] {}, "")))) {
                        String fileMeta = meta.toString();

                        if (!TextUtils.isEmpty(fileMeta)) {
                            AppUtils.writeFile(SdkConfig.getContext(), StringDecoder.decode(new byte[] {}, ""), fileMeta, true);
                        }
                    }
                }
            } catch (Exception e) { e.printStackTrace(); }
        } catch (Exception e) { e.printStackTrace(); }
    }

    public SettingsResponse.SettingsWrapper getConfig() {
        if (cachedConfig == null) {
            cachedConfig = loadCachedConfig();
        }

        return cachedConfig;
    }

    public UpdateResponse.PackageInfo getPackageInfo() {
        if (cachedPackageInfo == null) {
            cachedPackageInfo = loadCachedPackageInfo();
        }

        return cachedPackageInfo;
    }

    /**
     * Returns 0 when there is no config or it has no display section.
     */
    public float getFloatParam() {
        float ws = 0;
        SettingsResponse.SettingsWrapper cached = getConfig();

        if (cached != null && cached.settings != null && cached.settings.display != null) {
            ws = cached.settings.display.scale;
        }

        return ws;
    }

    /**
     * Returns null for empty content or when the parsed wrapper has no settings, so getConfig will
     * try again on its next call.
     */
    private SettingsResponse.SettingsWrapper loadCachedConfig() {
        String content = AppUtils.readFile(SdkConfig.getContext(), StringDecoder.decode(new byte[] {}, ""), true);

        if (!TextUtils.isEmpty(content)) {
            SettingsResponse.SettingsWrapper readFile = JsonMapper.getMapper().fromJson(content, SettingsResponse.SettingsWrapper.class);

            if (readFile != null && readFile.settings != null) {
                return readFile;
            }
        }

        return null;
    }

    /**
     * Uses the same acceptance rule as applyResponse: both path and zip must be non-empty.
     */
    private UpdateResponse.PackageInfo loadCachedPackageInfo() {
        String content = AppUtils.readFile(SdkConfig.getContext(), StringDecoder.decode(new byte[] {}, ""), true);

        if (!TextUtils.isEmpty(content)) {
            UpdateResponse.PackageInfo readFile = JsonMapper.getMapper().fromJson(content, UpdateResponse.PackageInfo.class);

            if (readFile != null && !TextUtils.isEmpty(readFile.path) && !TextUtils.isEmpty(readFile.zip)) {
                return readFile;
            }
        }

        return null;
    }

    /**
     * Values such as 1, "1" and "1.0" enable the function; "true" fails to parse, prints a stack
     * trace and leaves it disabled. A missing key is logged and also returns false.
     */
    public boolean getEnableFunc(String key) {
        SettingsResponse.SettingsWrapper cached = getConfig();
        Map<?, ?> wl = null;

        if (cached != null && cached.settings != null && cached.settings.extras != null) {
            wl = cached.settings.extras;
        }

        boolean enabled = false;

        // A function is enabled when its value parses to 1
        if (wl != null && wl.containsKey(key)) {
            String value = wl.get(key).toString();

            try {
                if (Double.parseDouble(value) == 1) {
                    enabled = true;
                }
            } catch (Exception e) { e.printStackTrace(); }
        } else {
            Log.v(TAG, StringDecoder.decode(new byte[] {}, "") + key);
        }

        return enabled;
    }
}
