/*
 * Connects an in-app billing library (BillingFacade) to the app's server. It sends purchase,
 * verification and consume packets over a websocket and keeps track of which purchases still need
 * a server reply. attach hands this object to BillingFacade as its callback and subscribes to the
 * event bus. A BILLING_REFRESH local action then runs refreshBillingState, which queries
 * inventory, restores purchases, resends pending verifications and fetches group data. Purchases
 * come back through onPurchased or onPurchaseVerified. Pending verification requests live in a map
 * keyed by SKU; onPause saves the map to a file and onResume reads it back. Consumed order ids
 * persist in a separate file.
 */
package app.billing2;

import analytics.Tracker;

import api.response.ConsumeProduct;
import api.response.OrderStatusResponse;
import api.response.PurchaseQuery;

import app.billing.BillingCallback;
import app.billing.BillingFacade;
import app.bridge.CacheStore;
import app.promo.GroupResponse;
import app.promo.PromoData;
import app.promo.SettingsResponse;
import app.store.SdkConfig;
import app.protocol.ReplyMessage;
import app.billing.AppUtils;

import cache.LegacyCache;

import callback.ResponseCallback;

import codec.StringDecoder;

import com.appsflyer.UnconsumedOrder;
import com.appsflyer.SkuInfo;
import com.appsflyer.AppLog;
import com.appsflyer.JsonMapper;
import com.appsflyer.OwnedItem;

import config.store.ConfigHolder;
import config.store.ConfigHolder2;
import config.store.RemoteConfigLoader;

import events.EventBus;
import events.EventListener;
import events.EventType;

import model.ListResponse;

import net.valroza.WebSocketConnection;

import client.NetworkClient;

import request.ListRequest;

import net.Response;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-app billing integration
 */
public class BillingManager implements BillingCallback, EventListener {
    /**
     * Created lazily by getInstance on the first call and returned by every later call.
     */
    private static BillingManager instance;

    /**
     * Log tag used by every logging call in this class. The static initializer fills it from
     * StringDecoder.
     */
    private static String TAG = "";

    static {
        TAG = StringDecoder.decode(new byte[]{}, "");
    }

    /**
     * Verification requests waiting for a server reply, keyed by the SKU read from the purchase
     * JSON. A second request for the same SKU replaces the first. An entry is removed when a
     * callback reply with code 200 or -1 names its SKU, or by retryPendingRequests just before it
     * is resent.
     */
    private Map<String, PurchaseQuery> pendingRequests = new HashMap<>();
    /**
     * Promo items that had not yet expired when trackOrder saw them. checkPromoList removes items
     * once their expiry passes server time.
     */
    private final List<PromoData.PromoItem> recentOrders = new LinkedList<>();
    /**
     * Filter lists from remote config, set by refreshBillingState and read by onBillingReady. It
     * stays null until a refresh finds filters, and a refresh without filters keeps the previous
     * value.
     */
    public SettingsResponse.FilterLists skuConfig;

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static BillingManager getInstance() {
        if(instance == null){
            instance = new BillingManager();
        }
        return instance;
    }

    /**
     * Subscribes only to STATE_CHANGED; attach adds the other event types.
     */
    public void init() {
        // Register event listener
        EventBus.getInstance().register(this, EventType.STATE_CHANGED);
    }

    @Override
    public void onEvent(EventType eventType, Object event) {
        // CLOCK_TICK prunes expired promo items and LOCAL_ACTION goes to handleAction. Every other
        // type ends in a break with no effect.
        switch (eventType) {
            case CLOCK_TICK:
                checkPromoList();
                break;
            case RESPONSE:
                // The cast throws ClassCastException if a RESPONSE event carries any other type,
                // and a null kind would throw at the equals call.
                Response response = (Response) event;
                // Check if message command matches ours; no action is taken either way
                if (response.kind.equals(StringDecoder.decode(new byte[]{}, ""))
                        || response.kind.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    break;
                }
                break;
            case LOCAL_ACTION:
                handleAction((LegacyCache.Action) event);
                break;
            default:
                break;
        }
    }

    /**
     * The activity and this callback must reach BillingFacade first, so that billing callbacks
     * such as onBillingReady and onPurchased arrive here. Registering for LOCAL_ACTION is what
     * lets a BILLING_REFRESH action reach refreshBillingState.
     */
    public void attach(Activity activity) {
        BillingFacade.init(activity, this);
        EventBus.getInstance().register(this, EventType.STATE_CHANGED);
        EventBus.getInstance().register(this, EventType.RESPONSE);
        EventBus.getInstance().register(this, EventType.LOCAL_ACTION);
    }

    /**
     * expireTime is in seconds and is multiplied by 1000 to compare with server time in
     * milliseconds. For example, expireTime 100 becomes 100000 ms, and the item is dropped once
     * server time passes 100000. Iterator.remove lets items be removed during the loop without a
     * ConcurrentModificationException.
     */
    private void checkPromoList() {
        Iterator<PromoData.PromoItem> it = recentOrders.iterator();
        boolean has = false;
        while (it.hasNext()) {
            long time = it.next().expireTime * 1000L;
            // Remove if expired
            if (time < TimeSync.getInstance().getServerTime()) {
                has = true;
                it.remove();
            }
        }

        // Purchases are restored at most once per tick, and only when at least one item expired.
        if (has) {
            BillingFacade.restorePurchases();
        }
    }

    /**
     * Order ids already in the consumed file are skipped. Otherwise a ConsumeProduct packet is
     * sent with the order id as its label. The id is recorded as consumed only when sendPacket
     * returns true, so a failed send is tried again on the next call. Each call reads and rewrites
     * the whole file.
     */
    public void consumeBillingIapPurchase(String orderId) {
        HashSet<String> set = loadConsumedPurchases();
        if(set.contains(orderId)){
            return;
        }

        ConsumeProduct request = new ConsumeProduct();
        request.data.label = orderId;
        if(WebSocketConnection.getInstance().sendPacket(request)){
            set.add(orderId);
            saveConsumedPurchases(set);
        }
    }

    /**
     * Reads the consumed-id file and parses it as a JSON set of strings. A null parse result or
     * any exception gives an empty set, so callers never receive null.
     */
    private HashSet<String> loadConsumedPurchases() {
        try {

            String data = AppUtils.readFile(SdkConfig.getContext(), StringDecoder.decode(new byte[]{}, ""), true);
            HashSet<String> result = JsonMapper.getMapper().fromJson(data, new TypeToken<Set<String>>(){}.getType());
            if (result == null) {
                result = new HashSet<String>();
            }

            return result;

        } catch (Exception e) {
        }

        return new HashSet<>();
    }

    /**
     * Overwrites the file with the JSON of the whole set. It returns false if writing throws, and
     * the callers here ignore that value.
     */
    private boolean saveConsumedPurchases(HashSet<String> set) {
        try {

            AppUtils.writeFile(SdkConfig.getContext(), StringDecoder.decode(new byte[]{}, ""), JsonMapper.getMapper().toJson(set), true);
            return true;

        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Keeps the order only while its expiry in milliseconds is at or after server time. Removing
     * before adding moves an equal item to the end and keeps one copy of it. Expired orders are
     * only logged.
     */
    private void trackOrder(PromoData.PromoItem order) {
        long time = order.expireTime * 1000L;
        // Check expiry
        if (time >= TimeSync.getInstance().getServerTime()) {
            // Update order in tracking list
            recentOrders.remove(order);
            recentOrders.add(order);

            AppLog.d(TAG, StringDecoder.decode(new byte[]{}, "") + order.id);
        }
        else {
            AppLog.d(TAG, StringDecoder.decode(new byte[]{}, "") + order.id);
        }
    }

    /**
     * Callback for successful purchases
     *
     * @param json Purchase JSON data
     */
    @Override
    public void onPurchased(String json) {
        // The order id is read with getString, which throws when the key is absent. The catch
        // below then ends the call without submitting anything.
        android.util.Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        try {
            JSONObject obj = new JSONObject(json);
            String orderId = obj.getString(StringDecoder.decode(new byte[]{67, 69, 86, 86, 23, 91, 71, 126, 93}, ""));
            List<PromoData.PromoItem> promoList = null;
            // Both promoData and its items list can be null, and either leaves promoList null.
            if (ConfigHolder2.getInstance().promoData != null && ConfigHolder2.getInstance().promoData.items != null) {
                promoList = ConfigHolder2.getInstance().promoData.items;
            }

            // No promo config, submit directly
            if (promoList == null || promoList.size() == 0) {
                android.util.Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
                // With no promo config at all, every purchase goes straight to the server.
                submitOrder(obj);
            } else {
                // Find product SKU in promo list
                PromoData.PromoItem order = findOrderById(orderId);
                if (order == null) {
                    // SKU not found in config, submit directly
                    android.util.Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
                    submitOrder(obj);
                }
                else if (order.expireTime * 1000L < TimeSync.getInstance().getServerTime()) {
                    // SKU found but expired
                    android.util.Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
                    // Submit order
                    submitOrder(obj);
                }
                else {
                    // This branch is the only one that calls trackOrder instead of submitOrder.
                    android.util.Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
                    trackOrder(order);
                }
            }

            // Logs whether the purchase took the no-promo-config path.
            AppLog.d(TAG, StringDecoder.decode(new byte[]{}, "") + (promoList == null || promoList.size() == 0));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback with purchase data to verify
     *
     * @param json      Purchase JSON data
     * @param signature Purchase signature
     */
    @Override
    public void onPurchaseVerified(String json, String signature) {
        // The purchase JSON and its signature are passed on unchanged; queuePendingRequest does
        // the parsing.
        android.util.Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Cache and send the request
        queuePendingRequest(json, signature);
    }

    /**
     * Billing error codes are ignored.
     */
    @Override
    public void onBillingError(int code) {

    }

    /**
     * Does nothing until refreshBillingState has stored skuConfig. Each list is rebuilt in full
     * and replaces the cached one, while a null list leaves its cache untouched.
     */
    @Override
    public void onBillingReady() {
        // Set SKU list to show
        if (skuConfig != null) {
            if(skuConfig.whitelist != null){
                List<SkuInfo> tempSkuList = new LinkedList<>();
                for (SettingsResponse.NamedValue item : skuConfig.whitelist) {
                    // A SKU with an empty price is left out. For example, three whitelisted SKUs
                    // with one unknown to the store give a list of two.
                    String price = BillingFacade.getSkuPrice(item.value);
                    if (!TextUtils.isEmpty(price)) {
                        SkuInfo skuInfo = new SkuInfo();
                        skuInfo.id = item.value;
                        skuInfo.DK = price;
                        skuInfo.DL = BillingFacade.getSkuTitle(item.value);
                        skuInfo.type =  StringDecoder.decode(new byte[]{}, "");
                        tempSkuList.add(skuInfo);
                    }
                }
                CacheStore.getInstance().setWhitelistSkus(tempSkuList);
            }
            // Built the same way as the whitelist, but stored separately as hidden SKUs.
            if(skuConfig.blacklist != null){
                List<SkuInfo> tempHiddenSkuList = new LinkedList<>();
                for (SettingsResponse.NamedValue item : skuConfig.blacklist) {
                    String price = BillingFacade.getSkuPrice(item.value);
                    if (!TextUtils.isEmpty(price)) {
                        SkuInfo skuInfo = new SkuInfo();
                        skuInfo.id = item.value;
                        skuInfo.DK = price;
                        skuInfo.DL = BillingFacade.getSkuTitle(item.value);
                        skuInfo.type =  StringDecoder.decode(new byte[]{}, "");
                        tempHiddenSkuList.add(skuInfo);
                    }
                }
                CacheStore.getInstance().setBlacklistSkus(tempHiddenSkuList);
            }
        }
    }

    /**
     * Only BILLING_REFRESH triggers work; every other action is ignored.
     */
    private void handleAction(LegacyCache.Action action) {
        switch (action) {
            case BILLING_REFRESH:
                refreshBillingState();
                break;
            default:
                break;
        }
    }

    /**
     * Update purchase status
     */
    private void refreshBillingState() {
        // Prepare billing filter lists
        SettingsResponse.SettingsWrapper config = RemoteConfigLoader.getInstance().getConfig();
        // Non-null only when config, settings and filters are all present. Only then is skuConfig
        // replaced.
        SettingsResponse.FilterLists billingProducts = null;
        if (config != null && config.settings != null && config.settings.filters != null) {
            billingProducts = config.settings.filters;
            skuConfig = billingProducts;
        }

        if (billingProducts != null) {
            // Each array keeps the config order of its SKU values, and a null list passes null to
            // queryInventory.
            String[] blacklist = null;
            if (billingProducts.blacklist != null) {
                blacklist = new String[billingProducts.blacklist.size()];
                for (int i = 0; i < billingProducts.blacklist.size(); i++) {
                    blacklist[i] = billingProducts.blacklist.get(i).value;
                }
            }
            String[] whitelist = null;
            if (billingProducts.whitelist != null) {
                whitelist = new String[billingProducts.whitelist.size()];
                for (int i = 0; i < billingProducts.whitelist.size(); i++) {
                    whitelist[i] = billingProducts.whitelist.get(i).value;
                }
            }

            // The account id is set before queryInventory, so the inventory query runs with the
            // stored token.
            BillingFacade.setAccountId(ConfigHolder.getInstance().getStoredToken());

            // Initialize billing filters
            BillingFacade.queryInventory(whitelist, blacklist);
        }

        // Initialize billing purchase list
        BillingFacade.restorePurchases();

        // Retry pending purchase verifications
        retryPendingRequests();

        // Fetch group list from server
        ListRequest request = new ListRequest();
        // The two keys name the data requested in the list post.
        List<String> keys = new LinkedList<>();
        keys.add(StringDecoder.decode(new byte[]{}, ""));
        keys.add(StringDecoder.decode(new byte[]{}, ""));
        request.keys = keys;
        // The post is asynchronous, and an empty response body leaves the cached groups unchanged.
        NetworkClient.getInstance().post(StringDecoder.decode(new byte[]{}, ""), request, new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                if (!TextUtils.isEmpty(response.body)) {
                    applyServerProducts(response.body);
                }
            }
        });
    }


    /**
     * A nonzero code logs the server message and stops. A null data block or an empty record list
     * also leaves the cache alone. Otherwise each record's id, entries and stats are copied into
     * an EntryGroup, and the list is saved as one JSON string.
     */
    private void applyServerProducts(String jsonData) {
        // Parse group list
        ListResponse res = JsonMapper.getMapper().fromJson(jsonData, ListResponse.class);
        if (res.code != 0) {
            android.util.Log.e(TAG, res.message);
            return;
        }
        if (res.data == null) {
            return;
        }

        List<ListResponse.ListRecord> wrappers = res.data.records;
        if (wrappers != null && wrappers.size() > 0) {
            List<GroupResponse.EntryGroup> tempOrderList = new ArrayList<>();
            for (int i = 0; i < wrappers.size(); i++) {
                GroupResponse.EntryGroup orderGroup = new GroupResponse.EntryGroup();
                orderGroup.id = wrappers.get(i).id;
                orderGroup.entries = wrappers.get(i).entries;
                orderGroup.stats = wrappers.get(i).stats;
                tempOrderList.add(orderGroup);
            }

            // Cache group list
            String groupJsonList = JsonMapper.getMapper().toJson(tempOrderList);
            CacheStore.getInstance().saveGroups(groupJsonList);
        }
    }

    /**
     * Submit order to server for processing
     *
     * @param obj Purchase data
     */
    private void submitOrder(JSONObject obj) {
        // One counter is recorded before the send and another only when sendPacket returns true.
        // Comparing the two shows how many sends failed.
        android.util.Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Log event
        Tracker.recordCount( StringDecoder.decode(new byte[]{}, ""), 1, true);

        // Send IAP request
        OrderStatusResponse request = new OrderStatusResponse();
        // optString with an empty default turns each missing field into an empty string rather
        // than throwing.
        request.data.orderId = obj.optString( StringDecoder.decode(new byte[]{}, ""), "");
        request.data.packageName = obj.optString( StringDecoder.decode(new byte[]{}, ""), "");
        request.data.productId = obj.optString( StringDecoder.decode(new byte[]{}, ""), "");
        request.data.purchaseToken = obj.optString( StringDecoder.decode(new byte[]{}, ""), "");

        if (WebSocketConnection.getInstance().sendPacket(request)) {
            Tracker.recordCount( StringDecoder.decode(new byte[]{}, ""), 1, true);
        }
    }

    /**
     * Queue a pending purchase
     *
     * @param json      Purchase JSON data
     * @param signature Purchase signature
     */
    private void queuePendingRequest(String json, String signature) {
        // The send counter below is recorded only when sendPacket returns true.
        android.util.Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        Tracker.recordCount( StringDecoder.decode(new byte[]{}, ""), 1, true);

        PurchaseQuery request = new PurchaseQuery();
        // The whole purchase JSON goes into productId and the signature into purchaseToken.
        // retryPendingRequests reads these same fields back to resend.
        request.data.productId = json;
        request.data.purchaseToken = signature;
        // Get application package name
        request.data.packageName = SdkConfig.getContext().getPackageName();
        // Parse order SKU
        try {
            // The SKU is parsed from the stored JSON to key the map. If parsing fails or the SKU
            // is empty, the request is still sent but not kept, so it cannot be retried.
            JSONObject product = new JSONObject(request.data.productId);
            String sku = product.optString( StringDecoder.decode(new byte[]{}, ""), "");
            if (!TextUtils.isEmpty(sku)) {
                pendingRequests.put(sku, request);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Send request data to server for handling
        if (WebSocketConnection.getInstance().sendPacket(request)) {
            Tracker.recordCount( StringDecoder.decode(new byte[]{}, ""), 1, true);
        }
    }

    /**
     * Retrieve the order by ID from the promo list in config
     *
     * @param orderId Order ID
     * @return Order info or null
     */
    PromoData.PromoItem findOrderById(String orderId) {
        // Scans the promo list in order and returns the first item whose id matches.
        // TextUtils.equals treats two nulls as equal. The result is null when the list is absent,
        // empty or has no match.
        List<PromoData.PromoItem> promoList = null;
        if (ConfigHolder2.getInstance().promoData != null && ConfigHolder2.getInstance().promoData.items != null) {
            promoList = ConfigHolder2.getInstance().promoData.items;
        }

        if (promoList == null || promoList.size() == 0) {
            return null;
        }
        for (PromoData.PromoItem order : promoList) {
            if (TextUtils.equals(order.id, orderId)) {
                return order;
            }
        }
        return null;
    }

    /**
     * Sync consumed orders
     */
    private void syncConsumedOrders() {
        // Promo items the billing library reports as owned become OwnedItems with expiry in
        // milliseconds and are tracked. Labels of the other items are collected, and those not in
        // the consumed file become UnconsumedOrders. The consumed set is then cut down to the
        // collected labels and saved. For example, consumed {A,B} with non-owned labels {B,C}
        // gives consumed {B} and an unconsumed list holding C.
        List<PromoData.PromoItem> promoData = null;
        if (ConfigHolder2.getInstance().promoData != null && ConfigHolder2.getInstance().promoData.items != null) {
            promoData = ConfigHolder2.getInstance().promoData.items;
        }

        if (promoData != null) {
            List<OwnedItem> tempPrivateOrderList = new LinkedList<>();
            List<UnconsumedOrder> tempUnconsumeList = new LinkedList<>();
            HashSet<String> consumedOrderSet = loadConsumedPurchases();
            Set<String> ownedProductSet = new HashSet<>();

            for (PromoData.PromoItem order : promoData) {
                if (BillingFacade.isOwned(order.id)) {
                    // Purchased order
                    OwnedItem orderInfo = new OwnedItem();
                    orderInfo.id = order.id;
                    orderInfo.Ej = order.expireTime * 1000L;
                    tempPrivateOrderList.add(orderInfo);
                    trackOrder(order);
                }
                else {
                    // Despite the set's name, only labels of items that are not owned are added.
                    ownedProductSet.add(order.label);
                    if (!consumedOrderSet.contains(order.label)) {
                        // Unconsumed order
                        UnconsumedOrder info = new UnconsumedOrder();
                        info.id = order.id;
                        info.orderId = order.label;
                        tempUnconsumeList.add(info);
                    }
                }
            }

            // Drop consumed entries no longer listed in the config
            Iterator<String> it = consumedOrderSet.iterator();
            // A consumed id is dropped once no non-owned promo item carries it as a label, which
            // keeps the file from growing without bound.
            while (it.hasNext()) {
                String productId = it.next();
                if (!ownedProductSet.contains(productId)) {
                    it.remove();
                }
            }

            // Update consumed orders
            saveConsumedPurchases(consumedOrderSet);

            android.util.Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

            // Cache unconsumed order list
            CacheStore.getInstance().setUnconsumedOrders(tempUnconsumeList);
            // Cache owned item list
            CacheStore.getInstance().setOwnedItems(tempPrivateOrderList);
        }
    }

    /**
     * Dispatch a reply message to its handler by type
     *
     * @param response Server response packet
     */
    private void dispatchResult(ReplyMessage response) {
        // The type is tested against three decoded names in order, and the first match wins. An
        // unmatched type is ignored, and a null type throws.
        String type = response.type;
        if (type.equals(StringDecoder.decode(new byte[]{}, ""))) {
            handleCheckResult(response);
        } else if (type.equals(StringDecoder.decode(new byte[]{}, ""))) {
            handleQueryResult(response);
        } else if (type.equals(StringDecoder.decode(new byte[]{}, ""))) {
            handleCallbackResult(response);
        }
    }

    private void handleCheckResult(ReplyMessage response) {
        String result = response.rawJson;
        try {
            JSONObject obj = new JSONObject(result);
            if (obj.has( StringDecoder.decode(new byte[]{}, ""))) {
                return;
            }

        } catch (JSONException e) {
            // No-op
        }
    }

    /**
     * A nested object with an integer code is expected, and code 0 records a success counter.
     * Otherwise a string field, if present, is logged. JSON errors, such as a non-integer code,
     * are swallowed.
     */
    private void handleQueryResult(ReplyMessage response) {
        android.util.Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        try {
            JSONObject obj = new JSONObject(response.rawJson);
            if (obj.has( StringDecoder.decode(new byte[]{}, ""))) {
                JSONObject detailResponse = obj.getJSONObject( StringDecoder.decode(new byte[]{}, ""));
                if (detailResponse.has( StringDecoder.decode(new byte[]{}, ""))) {
                    int code = detailResponse.getInt( StringDecoder.decode(new byte[]{}, ""));
                    android.util.Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + code);
                    if (code == 0) {
                        Tracker.recordCount( StringDecoder.decode(new byte[]{}, ""), 1, true);
                    }
                }
            }
            else if(obj.has( StringDecoder.decode(new byte[]{}, ""))){
                android.util.Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + obj.getString( StringDecoder.decode(new byte[]{}, "")));
            }

        } catch (Exception e) {
            // No-op
        }
    }

    /**
     * Code 200 records a counter and removes the named SKU from pendingRequests. Code -1 removes
     * it without counting. Any other code keeps the request so the next refresh resends it. An
     * empty SKU removes nothing.
     */
    private void handleCallbackResult(ReplyMessage response) {
        android.util.Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        try {
            JSONObject obj = new JSONObject(response.rawJson);
            if (obj.has( StringDecoder.decode(new byte[]{}, ""))) {
                JSONObject detailResponse = obj.getJSONObject( StringDecoder.decode(new byte[]{}, ""));
                if (detailResponse.has( StringDecoder.decode(new byte[]{}, ""))) {
                    int code = detailResponse.getInt( StringDecoder.decode(new byte[]{}, ""));
                    if(code == 200){
                        Tracker.recordCount( StringDecoder.decode(new byte[]{}, ""), 1, true);
                        String sku = detailResponse.optString( StringDecoder.decode(new byte[]{}, ""), "");
                        if (!TextUtils.isEmpty(sku)) {
                            android.util.Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + code);
                            pendingRequests.remove(sku);
                        }
                    }
                    else if(code == -1){
                        String sku = detailResponse.optString( StringDecoder.decode(new byte[]{}, ""), "");
                        if (!TextUtils.isEmpty(sku)) {
                            android.util.Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + code);
                            pendingRequests.remove(sku);
                        }
                    }
                    else{
                        android.util.Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + code);
                    }
                }
            }
            else if(obj.has( StringDecoder.decode(new byte[]{}, ""))){
                android.util.Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + obj.getString( StringDecoder.decode(new byte[]{}, "")));
            }

        } catch (Exception e) {
            // No-op
        }
    }

    /**
     * With no pending requests there is nothing to resend, so the method returns at once.
     */
    private void retryPendingRequests() {
        if(pendingRequests == null || pendingRequests.isEmpty()){
            // No requests to retry
            return;
        }
        // The loop runs over a copy because queuePendingRequest writes back into pendingRequests.
        // Each key is removed first and then re-added under the SKU parsed again from its JSON.
        // For example, two pending requests cause two sends and leave two entries when both parse.
        Iterator iterator = new HashMap<>(pendingRequests).entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<String, PurchaseQuery> item = (Map.Entry<String, PurchaseQuery>)iterator.next();
            pendingRequests.remove(item.getKey());
            PurchaseQuery p = item.getValue();
            android.util.Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
            // Resubmit request via websocket
            queuePendingRequest(p.data.productId, p.data.purchaseToken);
            // This removes the entry from the copy only; the live map was already updated above.
            iterator.remove();
        }

    }

    /**
     * Load pending requests from cache file
     */
    private void loadPendingRequests() {
        // An empty file changes nothing. putAll merges the entries, so file entries replace
        // in-memory ones with the same SKU.
        try {

            String data = AppUtils.readFile(SdkConfig.getContext(), StringDecoder.decode(new byte[]{}, ""), true);
            // Deserialize JSON
            if(TextUtils.isEmpty(data)) {
                return;
            }

            HashMap<String, PurchaseQuery> requests = JsonMapper.getMapper().fromJson(data, new TypeToken<HashMap<String, PurchaseQuery>>(){}.getType());
            if(requests != null && !requests.isEmpty()){
                pendingRequests.putAll(requests);
            }
        } catch (Exception e) {
            // No-op
        }
    }

    /**
     * Save pending purchase requests to local file
     */
    private void savePendingRequests() {
        // The map is cleared only after the write succeeds. If writing throws, the entries stay in
        // memory. Together with onResume, entries move to the file on pause and back on resume.
        try {
            if(pendingRequests != null) {
                String json = JsonMapper.getMapper().toJson(pendingRequests);
                if(TextUtils.isEmpty(json)){
                    return;
                }
                AppUtils.writeFile(SdkConfig.getContext(), StringDecoder.decode(new byte[]{}, ""), json, true);
                pendingRequests.clear();
            }
        } catch (Exception e) {
            // No-op
        }
    }

    /**
     * Reports the billing library's own init state.
     */
    public boolean isBillingInitSuccess() {
        return BillingFacade.isBillingInitSuccess();
    }

    /**
     * Merges saved requests back in, so a refresh after resuming can resend them.
     */
    public void onResume(Activity a) {
        // Load pending payment requests
        loadPendingRequests();
    }

    /**
     * Moves pending requests to the file, which leaves the in-memory map empty while paused.
     */
    public void onPause(Activity a) {
        // Save pending payment requests
        savePendingRequests();
    }
}
