/*
 * Keeps one process-wide store of the latest value per name and a log of ad events, both guarded
 * by the instance's lock. The public setters route to put, which overwrites the previous value for
 * that name. The ad callbacks route to addAdEvent, which appends "event:id" so the order of
 * arrival is kept. Readers use get for one value and getAdEvents for a snapshot of the log, and
 * clear empties both.
 */
package app.bridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.appsflyer.UnconsumedOrder;
import com.appsflyer.SkuInfo;
import com.appsflyer.OwnedItem;

/**
 * What the Java side keeps for the game: the last value of each setting under its name,
 * and the ad events in the order they came ("event:ad unit or label").
 */
public class CacheStore {
    private static final CacheStore instance = new CacheStore();

    private final Map<String, Object> values = new HashMap<>();
    private final List<String> adEvents = new ArrayList<>();

    public static CacheStore getInstance() {
        return instance;
    }

    public synchronized void clear() {
        values.clear();
        adEvents.clear();
    }

    public synchronized Object get(String name) {
        return values.get(name);
    }

    /**
     * The copy is made under the lock, so a caller can iterate it while callbacks keep appending;
     * a list holding two events stays at two.
     */
    public synchronized List<String> getAdEvents() {
        return new ArrayList<>(adEvents);
    }

    /**
     * A null value is stored as a mapping to null, so get returns null for it, the same as for a
     * name never set.
     */
    private synchronized void put(String name, Object value) {
        values.put(name, value);
    }

    /**
     * Duplicates are kept, and a null id is concatenated as the text "null", e.g.
     * "bannerAdHidden:null".
     */
    private synchronized void addAdEvent(String event, String id) {
        adEvents.add(event + ":" + id);
    }

    /**
     * The boolean is autoboxed, so get("enabled") returns a Boolean, or null before the first
     * call.
     */
    public void setEnabled(boolean enabled) {
        put("enabled", enabled);
    }

    public void saveCampaignId(String campaignId) {
        put("campaignId", campaignId);
    }

    public void onRewardedVideoAdStarted(String label) {
        addAdEvent("rewardedVideoAdStarted", label);
    }

    public void onRewardedVideoAdStopped(String label) {
        addAdEvent("rewardedVideoAdStopped", label);
    }

    public void onRewardedVideoAdRewarded(String label) {
        addAdEvent("rewardedVideoAdRewarded", label);
    }

    public void onRewardedVideoAdClosed(String label) {
        addAdEvent("rewardedVideoAdClosed", label);
    }

    public void onInterstitialAdDisplayed(String adUnitId) {
        addAdEvent("interstitialAdDisplayed", adUnitId);
    }

    public void onInterstitialAdClicked(String adUnitId) {
        addAdEvent("interstitialAdClicked", adUnitId);
    }

    public void onInterstitialAdHidden(String adUnitId) {
        addAdEvent("interstitialAdHidden", adUnitId);
    }

    public void onBannerAdDisplayed(String adUnitId) {
        addAdEvent("bannerAdDisplayed", adUnitId);
    }

    public void onBannerAdClicked(String adUnitId) {
        addAdEvent("bannerAdClicked", adUnitId);
    }

    public void onBannerAdHidden(String adUnitId) {
        addAdEvent("bannerAdHidden", adUnitId);
    }

    /**
     * The list reference itself is stored, so later changes the caller makes to that list show
     * through get.
     */
    public void setWhitelistSkus(List<SkuInfo> skus) {
        put("whitelistSkus", skus);
    }

    public void setBlacklistSkus(List<SkuInfo> skus) {
        put("blacklistSkus", skus);
    }

    public void setUnconsumedOrders(List<UnconsumedOrder> orders) {
        put("unconsumedOrders", orders);
    }

    public void setOwnedItems(List<OwnedItem> items) {
        put("ownedItems", items);
    }

    public void saveGroups(String groupsJson) {
        put("groups", groupsJson);
    }

    public void saveResult(String resultJson) {
        put("result", resultJson);
    }

    public void saveItems(String itemsJson) {
        put("items", itemsJson);
    }

    public void saveItem(String itemJson) {
        put("item", itemJson);
    }
}
