/*
 * Reports in-app purchases to a server over a WebSocket connection and keeps local order state in
 * memory and in files. A purchase callback sends an order-status packet, unless the item is a
 * promo item from ConfigHolder2 that has not expired; such an item is only tracked in memory. A
 * verified purchase is sent as a purchase query and stays in a pending map, keyed by order id,
 * until a reply clears it or it is resent. EventBus events drive the rest: SKUS_LOADED queries
 * inventory from remote filter lists and resends pending queries, SYNC rebuilds the owned and
 * unconsumed lists in CacheStore, and replies are dispatched by type. register must run first so
 * that the billing callbacks and event subscriptions exist, and onResume and onPause load and save
 * the pending map.
 */
package app.metrics;

import app.billing.BillingCallback;
import app.billing.BillingFacade;

import app.promo.PromoData.PromoItem;
import app.promo.SettingsResponse.FilterLists;
import app.promo.SettingsResponse.SettingsWrapper;

import api.response.ConsumeProduct;
import api.response.OrderStatusResponse;
import api.response.PurchaseQuery;

import app.bridge.CacheStore;
import app.protocol.ReplyMessage;
import app.billing.AppUtils;
import app.billing2.TimeSync;
import app.store.SdkConfig;

import config.store.ConfigHolder;
import config.store.ConfigHolder2;
import config.store.RemoteConfigLoader;

import com.appsflyer.UnconsumedOrder;
import com.appsflyer.SkuInfo;
import com.appsflyer.AppLog;
import com.appsflyer.JsonMapper;
import com.appsflyer.OwnedItem;

import analytics.Tracker;

import events.EventBus;
import events.EventListener;
import events.EventType;

import codec.StringDecoder;

import net.valroza.ConnectionManager.Action;
import net.valroza.WebSocketConnection;

import com.google.gson.reflect.TypeToken;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the billing callback passed to BillingFacade and as an EventBus listener, so all of
 * its state is reached through the single shared instance.
 */
public class PurchaseReporter implements BillingCallback, EventListener {

  /**
   * Created on the first getInstance call and reused after that, so every caller shares the
   * pending map and the tracked list.
   */
  private static PurchaseReporter instance;
  private static String TAG = StringDecoder.decode(new byte[]{}, "");
  /**
   * Filter lists captured by loadProductSkus and read later by onBillingReady; stays null until
   * remote config supplies filters.
   */
  public FilterLists pendingProductInfo;
  /**
   * Purchase queries keyed by the order id parsed from their product id string; entries leave
   * through a retry reply with code 200 or -1, through retryPendingReports before each resend, or
   * when onPause saves the map.
   */
  private Map<String, PurchaseQuery> pendingReports = new HashMap<>();

  public static PurchaseReporter getInstance() {
    if (instance == null) {
      instance = new PurchaseReporter();
    }
    return instance;
  }


  /**
   * Promo items whose expiry was still ahead when tracked; expireOrders removes those that have
   * since passed it.
   */
  private final List<PromoItem> trackedOrders = new LinkedList<>();

  public void init() {

  }

  /**
   * Skips the send when the order id is already in the persisted consumed set, and records the id
   * only after sendPacket returns true, so a failed send is tried again on the next call.
   */
  public void consumeBillingIapPurchase(String orderId) {
    //load local
    HashSet<String> orderIds = loadConsumedOrders();

    if (orderIds.contains(orderId)) {
      return;
    }

    ConsumeProduct packet = new ConsumeProduct();
    ((ConsumeProduct.Data) packet.data).label = orderId;
    boolean success = WebSocketConnection.getInstance().sendPacket(packet);
    if (success) {
      orderIds.add(orderId);
      saveConsumedOrders(orderIds);
    }
  }

  /**
   * A read error, a parse error or a null parse result all give an empty set, so callers never
   * receive null.
   */
  private HashSet<String> loadConsumedOrders() {
    try {
      String content = AppUtils.readFile(SdkConfig.getContext(), StringDecoder.decode(new byte[]{}, ""), true);
      HashSet<String> result = JsonMapper.getMapper()
        .fromJson(content, new TypeToken<Set<String>>() {
        }
        .getType());
      if (result == null) {
        return new HashSet<String>();
      }
      return result;
    } catch (Exception e) {
    }
    return new HashSet<String>();
  }

  /**
   * Overwrites the whole stored set; returns false on any exception, and the callers in this class
   * ignore the result.
   */
  private boolean saveConsumedOrders(HashSet<String> orderIds) {
    try {
      AppUtils.writeFile(SdkConfig.getContext(), StringDecoder.decode(new byte[]{}, ""), JsonMapper.getMapper()
        .toJson(orderIds), true);
      return true;
    } catch (Exception e) {
    }
    return false;
  }

  /**
   * The billing facade gets this object as its callback before the three event subscriptions are
   * made.
   */
  public void register(Activity context) {
    BillingFacade.init(context, this);
    EventBus.getInstance().register(this, EventType.REPLY);
    EventBus.getInstance().register(this, EventType.BILLING);
    EventBus.getInstance().register(this, EventType.SYNC);
  }

  private void trackOrder(PromoItem orderInfo) {
    // expireTime is multiplied by 1000 to compare it with the server clock in milliseconds, and
    // the long literal keeps the product in long arithmetic; for example expireTime 100 becomes
    // 100000, which counts as expired once server time exceeds 100000.
    boolean expired = orderInfo.expireTime * 1000L < TimeSync.getInstance().getServerTime();
    if (!expired) {
      // Removing before adding moves an equal item to the end of the list instead of storing it
      // twice.
      trackedOrders.remove(orderInfo);
      trackedOrders.add(orderInfo);
      AppLog.d(TAG, StringDecoder.decode(new byte[]{}, "") + orderInfo.id);
    } else {
      AppLog.d(TAG, StringDecoder.decode(new byte[]{}, "") + orderInfo.id);
    }
  }

  @Override
  public void onPurchased(String info) {
    Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
    try {
      JSONObject json = new JSONObject(info);
      String id = json.getString(StringDecoder.decode(new byte[]{
        71, 66, 10, 5, 66, 84, 67, 121, 1
      }, 
      ""));

      List<PromoItem> orders = null;
      if (ConfigHolder2.getInstance().promoData != null && ConfigHolder2.getInstance().promoData.items != null) {
        orders = ConfigHolder2.getInstance().promoData.items;
      }

      //check orders
      if (orders != null && orders.size() != 0) {
        PromoItem orderInfo = findOrderById(id);
        if (orderInfo == null) {
          Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
          reportPurchase(json);
        } else if (orderInfo.expireTime * 1000L < TimeSync.getInstance().getServerTime()) {
          Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
          reportPurchase(json);
        } else {
          Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
          trackOrder(orderInfo);
        }
      } else {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        reportPurchase(json);
      }


      AppLog.d(TAG, StringDecoder.decode(new byte[]{}, "") + (orders == null || orders.size() == 0));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onPurchaseVerified(String info, String receipt) {
    Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
    sendPurchaseReport(info, receipt);
  }

  @Override
  public void onBillingReady() {
    if (pendingProductInfo != null) {
      if (pendingProductInfo.whitelist != null) {
        List<SkuInfo> skus = new LinkedList<>();
        for (app.promo.SettingsResponse.NamedValue nValue : pendingProductInfo.whitelist) {
          String priceString = BillingFacade
                  .getSkuPrice(nValue.value);
          // A SKU with an empty price from the billing facade is left out of the cached list.
          if (TextUtils.isEmpty(priceString)) {
            continue;
          }

          SkuInfo skuObj = new SkuInfo();
          skuObj.id = nValue.value;
          skuObj.DK = priceString;
          skuObj.DL = BillingFacade
                  .getSkuTitle(nValue.value);
          skuObj.type = StringDecoder.decode(
                  new byte[]{},
                  "");

          skus.add(skuObj);
        }
        CacheStore.getInstance().setWhitelistSkus(skus);
      }

      if (pendingProductInfo.blacklist != null) {
        List<SkuInfo> skus = new LinkedList<>();
        // Same conversion as the whitelist loop, stored as the blacklist SKUs.
        for (app.promo.SettingsResponse.NamedValue nValue : pendingProductInfo.blacklist) {
          String priceString = BillingFacade
                  .getSkuPrice(nValue.value);
          if (TextUtils.isEmpty(priceString)) {
            continue;
          }

          SkuInfo skuObj = new SkuInfo();
          skuObj.id = nValue.value;
          skuObj.DK = priceString;
          skuObj.DL = BillingFacade
                  .getSkuTitle(nValue.value);
          skuObj.type = StringDecoder.decode(
                  new byte[]{},
                  "");

          skus.add(skuObj);
        }
        CacheStore.getInstance().setBlacklistSkus(skus);
      }
    }

  }

  @Override
  public void onBillingError(int code) {
  }


  public boolean isBillingInitSuccess() {
    return BillingFacade.isBillingInitSuccess();
  }

  /**
   * Only SKUS_LOADED triggers work; any other action is dropped.
   */
  private void handleBillingEvent(Action action) {
    switch (action) {
      case SKUS_LOADED:
        loadProductSkus();
        break;
      default:
        break;
    }
  }

  /**
   * pendingProductInfo is replaced only when the whole settings-to-filters chain is non-null, so a
   * missing config keeps the earlier filters; restore and retry run even without filters.
   */
  private void loadProductSkus() {
    FilterLists info = null;
    SettingsWrapper settingsWrapper = RemoteConfigLoader.getInstance().getConfig();
    if (settingsWrapper != null && settingsWrapper.settings != null
            && settingsWrapper.settings.filters != null) {
      info = settingsWrapper.settings.filters;
      this.pendingProductInfo = info;
    }

    if (info != null) {
      String[] blacklist;
      if (info.blacklist != null) {
        // Copies just the value strings in order; for example two named values become a
        // two-element array, and a null list is passed on as null.
        blacklist = new String[info.blacklist.size()];
        for (int i = 0; i < info.blacklist.size(); ++i) {
          blacklist[i] = info.blacklist.get(i).value;
        }
      } else {
        blacklist = null;
      }

      String[] whitelist = null;
      if (info.whitelist != null) {
        whitelist = new String[info.whitelist.size()];
        for (int i = 0; i < info.whitelist.size(); ++i) {
          whitelist[i] = info.whitelist.get(i).value;
        }
      }

      String token = ConfigHolder
              .getInstance()
              .getStoredToken();
      // The stored token is set as the account id before the inventory query that follows.
      BillingFacade.setAccountId(token);
      BillingFacade.queryInventory(whitelist, blacklist);
    }

    BillingFacade.restorePurchases();

    retryPendingReports();
  }


  /**
   * optString with a default of "" turns a missing key into an empty field instead of an
   * exception; one count is recorded per attempt and another only when sendPacket returns true,
   * and nothing is kept for a retry.
   */
  private void reportPurchase(JSONObject info) {
    Log.v(TAG, StringDecoder.decode(
            new byte[]{},
            ""));
    Tracker.recordCount(
            StringDecoder.decode(
                    new byte[]{},
                    ""),
            1,
            true);
    OrderStatusResponse packet = new OrderStatusResponse();
    ((OrderStatusResponse.OrderStatusData) packet.data).orderId = info.optString(
            StringDecoder.decode(
                    new byte[]{},
                    ""),
            "");
    ((OrderStatusResponse.OrderStatusData) packet.data).packageName = info.optString(
            StringDecoder.decode(
                    new byte[]{},
                    ""),
            "");
    ((OrderStatusResponse.OrderStatusData) packet.data).productId = info.optString(
            StringDecoder.decode(
                    new byte[]{},
                    ""),
            "");
    ((OrderStatusResponse.OrderStatusData) packet.data).purchaseToken = info.optString(
            StringDecoder.decode(
                    new byte[]{},
                    ""),
            "");

    boolean isSucceed = WebSocketConnection.getInstance().sendPacket(packet);
    if (isSucceed) {
      Tracker.recordCount(
              StringDecoder.decode(
                      new byte[]{},
                      ""),
              1,
              true);
    }
  }

  /**
   * sku carries the purchase JSON text and token the receipt; the query is stored as pending
   * before the send, so a failed send still stays in the map for retryPendingReports.
   */
  private void sendPurchaseReport(String sku, String token) {
    Log.v(TAG, StringDecoder.decode(
            new byte[]{},
            ""));
    Tracker.recordCount(
            StringDecoder.decode(
                    new byte[]{},
                    ""),
            1,
            true);
    PurchaseQuery query = new PurchaseQuery();
    ((PurchaseQuery.PurchaseQueryData) query.data).productId = sku;
    ((PurchaseQuery.PurchaseQueryData) query.data).purchaseToken = token;
    ((PurchaseQuery.PurchaseQueryData) query.data).packageName = SdkConfig.getContext().getPackageName();

    try {
      // If the text is not JSON, or the order id is empty, the query is still sent but never added
      // to the pending map.
      JSONObject json = new JSONObject(((PurchaseQuery.PurchaseQueryData) query.data).productId);
      String orderId = json.optString(
              StringDecoder.decode(
                      new byte[]{},
                      ""),
              "");
      if (!TextUtils.isEmpty(orderId)) {
        pendingReports.put(orderId, query);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    boolean isSucceed = WebSocketConnection.getInstance().sendPacket(query);
    if (isSucceed) {
      Tracker.recordCount(
              StringDecoder.decode(
                      new byte[]{},
                      ""),
              1,
              true);
    }
  }

  /**
   * Linear scan that returns the first item whose id matches by TextUtils.equals, or null when
   * there is no promo list or no match.
   */
  PromoItem findOrderById(String id) {
    List<PromoItem> orders = null;
    if (ConfigHolder2.getInstance().promoData != null && ConfigHolder2.getInstance().promoData.items != null) {
      orders = ConfigHolder2.getInstance().promoData.items;
    }

    if (orders == null || orders.size() == 0) {
      return null;
    }

    for (PromoItem order : orders) {
      if (TextUtils.equals(order.id, id)) {
        return order;
      }
    }

    return null;
  }

  @Override
  public void onEvent(EventType et, Object obj) {
    switch (et) {
      case REPLY:
        handleEvent((ReplyMessage) obj);
        break;
      case BILLING:
        handleBillingEvent((Action) obj);
        break;
      case SYNC:
        syncOrders();
        break;
      default:
        break;
    }
  }

  /**
   * Owned items become OwnedItems with their expiry in milliseconds and are tracked; each unowned
   * item's label is an unconsumed order unless it is already in the consumed set. Returns before
   * any CacheStore change when there is no promo list.
   */
  private void syncOrders() {
    List<PromoItem> orderInfos = null;
    if (ConfigHolder2.getInstance().promoData != null && ConfigHolder2.getInstance().promoData.items != null) {
      orderInfos = ConfigHolder2.getInstance().promoData.items;
    }
    if (orderInfos == null) {
      return;
    }

    List<OwnedItem> promoItems = new LinkedList<>();
    List<UnconsumedOrder> orders = new LinkedList<>();
    HashSet<String> storedOrderIds = loadConsumedOrders();
    HashSet<String> currentOrderIds = new HashSet<>();
    for (PromoItem itemInfo : orderInfos) {
      if (BillingFacade.isOwned(itemInfo.id)) {
        OwnedItem promoItem = new OwnedItem();
        promoItem.id = itemInfo.id;
        promoItem.Ej = itemInfo.expireTime * 1000L;
        promoItems.add(promoItem);
        trackOrder(itemInfo);
      } else {
        currentOrderIds.add(itemInfo.label);
        if (!storedOrderIds.contains(itemInfo.label)) {
          UnconsumedOrder order = new UnconsumedOrder();
          order.id = itemInfo.id;
          order.orderId = itemInfo.label;
          orders.add(order);
        }
      }
    }

    //remove
    Iterator<String> iterator = storedOrderIds.iterator();
    while (iterator.hasNext()) {
      String current = iterator.next();
      if (!currentOrderIds.contains(current)) {
        iterator.remove();
      }
    }
    saveConsumedOrders(storedOrderIds);

    Log.v(TAG, StringDecoder.decode(
            new byte[]{},
            ""));
    CacheStore.getInstance().setUnconsumedOrders(orders);
    CacheStore.getInstance().setOwnedItems(promoItems);
  }

  /**
   * The first matching type wins, and reply types that match no branch are ignored.
   */
  private void handleEvent(ReplyMessage message) {
    String type = message.type;
    if (type.equals(StringDecoder.decode(
            new byte[]{},
            ""))) {
      checkOrderResult(message);
    } else if (type.equals(StringDecoder.decode(
            new byte[]{},
            ""))) {
      handleConsumeResult(message);
    } else if (type.equals(StringDecoder.decode(
            new byte[]{},
            ""))) {
      expireOrders(message.rawJson);
    } else if (type.equals(StringDecoder.decode(
            new byte[]{},
            ""))) {
      handleRetryResult(message);
    }
  }

  private void checkOrderResult(ReplyMessage message) {
    try {
      JSONObject json = new JSONObject(message.rawJson);
      if (json.has(StringDecoder.decode(
              new byte[]{},
              ""))) {
        return;
      }
    } catch (JSONException e) {

    }
  }

  /**
   * Reads an integer code from a nested object and counts a success only for code 0; if the nested
   * key is absent and another key is present, that string is logged. Any exception is swallowed.
   */
  private void handleConsumeResult(ReplyMessage message) {
    Log.v(TAG, StringDecoder.decode(
            new byte[]{},
            ""));
    try {
      JSONObject json = new JSONObject(message.rawJson);
      if (json.has(StringDecoder.decode(
              new byte[]{}, ""))) {
        JSONObject data = json.getJSONObject(StringDecoder.decode(
                new byte[]{},
                ""));
        if (data.has(StringDecoder.decode(
                new byte[]{},
                ""))) {
          int code = data.getInt(StringDecoder.decode(
                  new byte[]{},
                  ""));
          Log.v(TAG, StringDecoder.decode(
                  new byte[]{},
                  "") + code);
          if (code == 0) {
            Tracker.recordCount(
                    StringDecoder.decode(
                            new byte[]{},
                            ""),
                    1,
                    true);
          }
        }
      } else if (json.has(StringDecoder.decode(
              new byte[]{},
              ""))) {
        Log.v(TAG, StringDecoder.decode(
                new byte[]{},
                "") + json.getString(StringDecoder.decode(
                new byte[]{},
                "")));
      }
    } catch (Exception e) {
    }
  }

  /**
   * Code 200 records a success and drops the order from pendingReports; code -1 drops it without
   * counting; any other code is only logged, so the entry stays for the next retry.
   */
  private void handleRetryResult(ReplyMessage message) {
    Log.v(TAG, StringDecoder.decode(
            new byte[]{},
            ""));
    try {
      JSONObject json = new JSONObject(message.rawJson);
      if (json.has(StringDecoder.decode(
              new byte[]{}, ""))) {
        JSONObject data = json.getJSONObject(StringDecoder.decode(
                new byte[]{},
                ""));
        if (data.has(StringDecoder.decode(
                new byte[]{},
                ""))) {
          int code = data.getInt(StringDecoder.decode(
                  new byte[]{},
                  ""));
          if (code == 200) {
            Tracker.recordCount(StringDecoder.decode(
                    new byte[]{},
                    ""), 1, true);
            String orderId = data.optString(
                    StringDecoder.decode(
                            new byte[]{},
                            ""),
                    "");
            // An empty order id removes nothing, even when the code is 200.
            if (!TextUtils.isEmpty(orderId)) {
              Log.v(TAG, StringDecoder.decode(
                      new byte[]{},
                      "") + code);
              pendingReports.remove(orderId);
            }

          } else if (code == -1) {
            String orderId = data.optString(
                    StringDecoder.decode(
                            new byte[]{},
                            ""),
                    "");
            if (!TextUtils.isEmpty(orderId)) {
              Log.v(TAG, StringDecoder.decode(
                      new byte[]{},
                      "") + code);
              pendingReports.remove(orderId);
            }
          } else {
            Log.v(TAG, StringDecoder.decode(
                    new byte[]{},
                    "") + code);
          }
        }
      } else if (json.has(StringDecoder.decode(
              new byte[]{},
              ""))) {
        Log.v(TAG, StringDecoder.decode(
                new byte[]{},
                "") + json.getString(StringDecoder.decode(
                new byte[]{},
                "")));
      }
    } catch (Exception e) {
    }
  }

  /**
   * Iterates over a copy because sendPurchaseReport puts entries back into pendingReports during
   * the loop, and changing a map while iterating it would throw ConcurrentModificationException.
   */
  private void retryPendingReports() {
    if (pendingReports == null || pendingReports.isEmpty()) {
      return;
    }

    HashMap<String, PurchaseQuery> copy = new HashMap<>(pendingReports);
    Iterator<Map.Entry<String, PurchaseQuery>> iterator = copy.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<String, PurchaseQuery> entry = iterator.next();
      // The entry is removed before resending; sendPurchaseReport re-adds it under the order id
      // parsed from its productId, so it stays pending until a reply clears it.
      pendingReports.remove(entry.getKey());
      PurchaseQuery purchaseQuery = entry.getValue();
      Log.v(TAG, StringDecoder.decode(
              new byte[]{},
              ""));
      sendPurchaseReport(
              ((PurchaseQuery.PurchaseQueryData) purchaseQuery.data).productId,
              ((PurchaseQuery.PurchaseQueryData) purchaseQuery.data).purchaseToken);
      iterator.remove();
    }
  }


  /**
   * Merges the file into the map, so file entries overwrite in-memory entries with the same key;
   * empty content or a parse failure leaves the map as it was.
   */
  private void loadPendingReports() {
    try {
      String content = AppUtils.readFile(SdkConfig.getContext(), StringDecoder.decode(new byte[]{}, ""), true);
      if (!TextUtils.isEmpty(content)) {
        HashMap<String, PurchaseQuery> map = JsonMapper.getMapper()
          .fromJson(content, new TypeToken<HashMap<String, PurchaseQuery>>() {
            }
            .getType());
        if (map != null && !map.isEmpty()) {
          pendingReports.putAll(map);
        }
      }
    } catch (Exception e) {
    }
  }

  /**
   * The map is cleared only after writeFile returns without throwing, so a failed write keeps the
   * entries in memory; an empty map is still written out and replaces earlier file contents.
   */
  private void savePendingReports() {
    try {
      if (pendingReports != null) {
        String content = JsonMapper.getMapper()
          .toJson(pendingReports);
        if (!TextUtils.isEmpty(content)) {
          AppUtils.writeFile(SdkConfig.getContext(), StringDecoder.decode(new byte[]{}, ""), content, true);
          pendingReports.clear();
        }
      }
    } catch (Exception e) {
    }
  }

  /**
   * Pairs with onPause: pending queries written out at pause return to memory here.
   */
  public void onResume(Activity context) {
    loadPendingReports();
  }

  public void onPause(Activity context) {
    savePendingReports();
  }

  /**
   * Returns with no change if the reply has the checked key; text that fails to parse still leads
   * to the expiry sweep below.
   */
  private void expireOrders(String message) {
    boolean expired = false;
    try {
      JSONObject json = new JSONObject(message);
      if (json.has(StringDecoder.decode(
              new byte[]{},
              ""))) {
        return;
      }
    } catch (JSONException e) {

    }

    Iterator<PromoItem> iterator = trackedOrders.iterator();
    while (iterator.hasNext()) {
      PromoItem orderInfo = iterator.next();
      // Same seconds-to-milliseconds comparison as trackOrder; every tracked item already past its
      // expiry is removed.
      if (orderInfo.expireTime * 1000L < TimeSync.getInstance().getServerTime()) {
        expired = true;
        iterator.remove();
      }
    }


    // Purchases are restored only when at least one tracked item expired in this sweep.
    if (expired) {
      BillingFacade.restorePurchases();
    }
  }
}
