/*
 * Reads ConfigHolder2's promo config afresh on every call, so a new login reply changes the
 * answers at once. With no config the switch is off, the campaign is null and the share is 100.
 */
package config.store;

import app.bridge.ActivityHolder;
import app.bridge.CacheStore;
import app.promo.PromoData;

/**
 * The new path's twin of TrackingState: the switch, campaign and share that the login reply's
 * promotion config (ConfigHolder2) carries.
 */
public class TrackingConfig {
    private static final TrackingConfig instance = new TrackingConfig();

    public static TrackingConfig getInstance() {
        return instance;
    }

    private PromoData.PromoConfig config() {
        return ConfigHolder2.getInstance().promoData;
    }

    /** Tells the game the switch once its Activity is up. */
    public void reportIfNeeded() {
        // Before the Activity is ready nothing is sent, and nothing is queued for later.
        if (ActivityHolder.getInstance().ready) {
            CacheStore.getInstance().setEnabled(isEnabled());
        }
    }

    public boolean isEnabled() {
        return config() != null && config().hasMore;
    }

    public String getCampaignId() {
        return config() != null ? config().label : null;
    }

    /** The share in percent; 100 until the server gives one. */
    public float getPercentage() {
        // A ratio of 25 gives 25; a negative ratio such as -1 gives 100.
        return config() != null && config().ratio >= 0 ? config().ratio : 100.0f;
    }
}
