/*
 * An eager singleton whose clearCache empties the same CacheStore that
 * ConnectionManager.clearCache clears.
 */
package cache;

import app.bridge.CacheStore;

/**
 * The legacy path's cache: clearCache drops what the legacy sync stored. Action is the
 * LOCAL_ACTION payload.
 */
public class LegacyCache {
    private static final LegacyCache instance = new LegacyCache();

    public enum Action {
        BILLING_REFRESH
    }

    public static LegacyCache getInstance() {
        return instance;
    }

    public void clearCache() {
        CacheStore.getInstance().clear();
    }
}
