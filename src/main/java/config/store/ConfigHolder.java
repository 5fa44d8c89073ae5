/*
 * Holds the latest update config in memory and keeps one of its fields in encrypted storage.
 * getStoredToken can therefore answer from storage before any config arrives in this process.
 */
package config.store;

import app.promo.UpdateResponse;

import android.text.TextUtils;

import codec.StringDecoder;

import app.store.SdkConfig;

import app.billing.AppUtils;

public class ConfigHolder {
    /**
     * Created eagerly when the class loads.
     */
    private static ConfigHolder instance = new ConfigHolder();
    private UpdateResponse.UpdateInfo config;
    private UpdateResponse.FileInfo callback = null;

    public static ConfigHolder getInstance() {
        return instance;
    }

    /**
     * config must not be null: config.headline is read whenever nothing has been stored yet.
     */
    public void setConfig(final UpdateResponse.UpdateInfo config) {
        this.config = config;
        String storedToken = AppUtils.getDecryptedString(SdkConfig.getContext(), StringDecoder.decode(new byte[] {}, ""), "");

        // Only the first received value is persisted
        if (TextUtils.isEmpty(storedToken)) {
            AppUtils.putEncryptedString(SdkConfig.getContext(), StringDecoder.decode(new byte[] {}, ""), config.headline);
        }
    }

    public UpdateResponse.UpdateInfo getConfig() {
        return config;
    }

    /**
     * Returns "" until setConfig has been called.
     */
    public String getUid() {
        String uid = "";

        if (config != null) {
            uid = getConfig().category;
        }

        return uid;
    }

    /**
     * Prefers the in-memory headline, which can differ from the stored value because only the
     * first received value is persisted.
     */
    public String getStoredToken() {
        String token = "";

        if (config != null) {
            token = config.headline;
        } else {
            token = AppUtils.getDecryptedString(SdkConfig.getContext(), StringDecoder.decode(new byte[] {}, ""), "");
        }

        return token;
    }

    public void setCallback(UpdateResponse.FileInfo callback) {
        this.callback = callback;
    }

    public UpdateResponse.FileInfo getCallback() {
        return callback;
    }
}
