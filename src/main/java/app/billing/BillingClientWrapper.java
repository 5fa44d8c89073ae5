/*
 * Wraps the Play Billing client for one Activity. The constructor builds a client with pending
 * purchases enabled, registers this object as the purchases-updated listener, and connects,
 * calling onReady once setup succeeds. Later queries and consumes go through executeWhenReady,
 * which runs them at once when connected and otherwise reconnects first. Product details from
 * querySkuDetailsAsync are cached in skuDetailsMap and feed the price getters, purchase launching
 * and the subscription test. Completed purchases are acknowledged (subscriptions) or consumed
 * (other products), then stored, passed to the listener and reported to AttributionSdk and to a
 * class found by reflection.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingClientWrapper implements PurchasesUpdatedListener {


    private static String TAG = codec.StringDecoder.decode(new byte[]{}, "");
    /**
     * Means setup has not reported yet; isReady compares against OK, so purchases cannot launch
     * while this value holds.
     */
    public static final int UNSET_RESPONSE = -1;

    /**
     * Every access here holds its own monitor. Only querySkuDetailsAsync fills it, so lookups
     * return empty values until a query for that sku has succeeded.
     */
    private final Map<String,SkuDetails> skuDetailsMap = new HashMap<>();
    private final Activity mActivity;
    /**
     * Purchases confirmed by a successful acknowledge or consume; cleared whenever a query result
     * is handled.
     */
    private final Set<Purchase> purchases = new HashSet<>();
    private com.android.billingclient.api.BillingClient billingClient;
    /**
     * Last setup response code, written after the ready runnable has already run.
     */
    private int billingResponse = UNSET_RESPONSE;

    private final PurchaseListener listener;
    /**
     * Set on successful setup and cleared on disconnect; it drives executeWhenReady, whereas
     * billingResponse stays unchanged on disconnect.
     */
    private boolean connected;
    /**
     * Tokens passed to consumePurchase; created on first use and never emptied here, so each token
     * is consumed at most once per wrapper.
     */
    private Set<String> pendingConsumeTokens;

    public BillingClientWrapper(final Activity context, final PurchaseListener listener) {
        Logger.debug(codec.StringDecoder.decode(new byte[]{}, ""), codec.StringDecoder.decode(new byte[]{}, ""));
        this.mActivity = context;
        this.listener = listener;
        billingClient = com.android.billingclient.api.BillingClient.newBuilder(mActivity).enablePendingPurchases().setListener(this).build();
        Logger.debug(codec.StringDecoder.decode(new byte[]{}, ""), codec.StringDecoder.decode(new byte[]{}, ""));

        // onReady runs inside the setup callback only on OK, before billingResponse is stored, so
        // isReady still returns false during onReady on the first connection.
        startConnection(new Runnable() {
            @Override
            public void run() {
                listener.onReady();
                Logger.debug(codec.StringDecoder.decode(new byte[]{}, ""), codec.StringDecoder.decode(new byte[]{}, ""));
            }
        });
    }

    boolean isReady() {
        return billingResponse == BillingResponseCode.OK;
    }

    public String getPrice(String sku) {
        synchronized (skuDetailsMap) {
            // An sku that was never queried gives an empty string; the other getters follow the
            // same rule, with 0 for the micros amount and null from getSkuDetails.
            if (skuDetailsMap.containsKey(sku)) {
                SkuDetails skuDetails = skuDetailsMap.get(sku);
                if (skuDetails != null) {
                    return skuDetails.getPrice();
                }
            }
            return "";
        }
    }

    public String getTitle(String sku) {
        synchronized (skuDetailsMap) {
            if (skuDetailsMap.containsKey(sku)) {
                SkuDetails skuDetails = skuDetailsMap.get(sku);
                if (skuDetails != null) {
                    return skuDetails.getTitle();
                }
            }
            return "";
        }
    }

    public SkuDetails getSkuDetails(String sku) {
        synchronized (skuDetailsMap) {
            if (skuDetailsMap.containsKey(sku)) {
                return skuDetailsMap.get(sku);
            }
        }
        return null;
    }
    public long getPriceAmountMicros(String sku) {
        synchronized (skuDetailsMap) {
            if (skuDetailsMap.containsKey(sku)) {
                SkuDetails skuDetails = skuDetailsMap.get(sku);
                if (skuDetails != null) {
                    return skuDetails.getPriceAmountMicros();
                }
            }
            return 0L;
        }
    }
    public String getDescription(String sku) {
        synchronized (skuDetailsMap) {
            // Uses get alone: a missing key and a null entry both give an empty string.
            SkuDetails skuDetails = skuDetailsMap.get(sku);
            return skuDetails != null ? skuDetails.getDescription() : "";
        }
    }
    public String getPriceCurrencyCode(String sku) {
        synchronized (skuDetailsMap) {
            if (skuDetailsMap.containsKey(sku)) {
                SkuDetails skuDetails = skuDetailsMap.get(sku);
                if (skuDetails != null) {
                    return skuDetails.getPriceCurrencyCode();
                }
            }
            return "";
        }
    }

    @Override
    public void onPurchasesUpdated(com.android.billingclient.api.BillingResult billingResult
            , @Nullable List<Purchase> purchases) {
        // The listener hears every response code first, including cancels and errors, before any
        // purchase is handled.
        int response = billingResult.getResponseCode();
        listener.onResponseCode(response);
        // Only OK with a non-null list is processed; OK with a null list falls into the last
        // branch and is only logged.
        if (response==BillingResponseCode.OK &&
                purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (response==BillingResponseCode.USER_CANCELED) {
            Logger.debug(TAG, codec.StringDecoder.decode(new byte[]{}, ""));
            // A user cancel shows a short toast on mActivity and nothing else.
            Toast.makeText(mActivity, codec.StringDecoder.decode(new byte[]{}, ""), Toast.LENGTH_SHORT).show();
        } else {
            // Handle any other error code.
            Logger.debug(TAG, codec.StringDecoder.decode(new byte[]{}, "") + response + billingResult.getDebugMessage());
        }
    }

    /**
     * Checks only purchases stored after a successful acknowledge or consume, not every purchase
     * the store reports.
     */
    public boolean isPurchased(String skuId) {
        for (Purchase purchase : purchases) {
            if (TextUtils.equals(purchase.getSku(), skuId)) {
                return true;
            }
        }
        return false;
    }


    public boolean launchPurchase(String skuId, String accountId, String profileId) {
        synchronized (skuDetailsMap) {
            // Returns false when details for skuId have not been queried; the map lock is held
            // while the flow launches.
            if (skuDetailsMap.containsKey(skuId)) {
                return launchBillingFlow(skuDetailsMap.get(skuId),accountId,profileId);
            } else {
                return false;
            }
        }
    }

    public boolean launchPurchase(SkuDetails skuDetails) {
        return launchBillingFlow(skuDetails,"","");
    }
    public boolean launchBillingFlow(SkuDetails skuDetails,String accountId,String profileId) {
        // Returns false until setup has reported OK. The ids are attached only when both are
        // non-empty, so a set accountId with an empty profileId launches without either.
        if (!isReady()) return false;

        Log.v(TAG, codec.StringDecoder.decode(new byte[]{}, "") + accountId + codec.StringDecoder.decode(new byte[]{}, "") + profileId);
        BillingFlowParams purchaseParams;
        if (!TextUtils.isEmpty(accountId) && !TextUtils.isEmpty(profileId)) {

            purchaseParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .setObfuscatedAccountId(accountId)
                    .setObfuscatedProfileId(profileId)
                    .build();
        } else {
            purchaseParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
        }

        // true means the purchase screen opened, not that the purchase completed; the outcome
        // arrives later in onPurchasesUpdated.
        int response = billingClient.launchBillingFlow(mActivity, purchaseParams).getResponseCode();
        if (response==BillingResponseCode.OK) {
            return true;
        }
        return false;
    }
    public Context getContext() {
        return mActivity;
    }
    public void destroy() {
        Logger.debug(TAG, codec.StringDecoder.decode(new byte[]{}, ""));
        // The client is ended and cleared only when it reports ready; otherwise the reference is
        // kept.
        if (billingClient!=null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }


    public void querySkuDetailsAsync(final String skuType, final List<String> skus, final SkuDetailsResponseListener callback) {

        // Runs after connecting when needed. The cache is filled before the caller's callback
        // runs, so the callback can read prices at once; it receives every result, failures
        // included.
        executeWhenReady(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params =
                SkuDetailsParams.newBuilder();
                params.setSkusList(skus).setType(skuType);
                billingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(
                                    com.android.billingclient.api.BillingResult billingResult,
                                    List<SkuDetails> skuDetailsList) {
                                // Process the result.
                                if (billingResult.getResponseCode() == BillingResponseCode.OK
                                        && skuDetailsList != null) {

                                    synchronized (skuDetailsMap) {
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            Logger.debug(codec.StringDecoder.decode(new byte[]{}, ""), codec.StringDecoder.decode(new byte[]{}, "") + skuDetails);
                                            skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                                        }
                                    }
                                }
                                callback.onSkuDetailsResponse(billingResult, skuDetailsList);
                            }
                        });
            }
        });
    }


    /**
     * A repeated token returns without calling the listener, so onConsumed arrives at most once
     * per token. The token is recorded before the request, so a failed consume also blocks any
     * retry with that token.
     */
    public void consumePurchase(final String purchaseToken, final String sku) {
        if (pendingConsumeTokens == null) {
            pendingConsumeTokens = new HashSet<>();
        } else {
            if (pendingConsumeTokens.contains(purchaseToken)) {
                //雙重確認，避免重複消耗
                Logger.verbose(TAG, codec.StringDecoder.decode(new byte[]{}, ""));
                return;
            }
        }
        pendingConsumeTokens.add(purchaseToken);

        final ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(com.android.billingclient.api.BillingResult billingResult, String purchaseToken) {
                listener.onConsumed(purchaseToken, billingResult.getResponseCode());
            }
        };

        executeWhenReady(new Runnable() {
            @Override
            public void run() {
                ConsumeParams.Builder consumeParams =
            ConsumeParams.newBuilder();
                consumeParams.setPurchaseToken(purchaseToken);

                billingClient.consumeAsync(consumeParams.build(), consumeResponseListener);
            }
        });
    }


    /**
     * onReady follows successful setup in the constructor, onResponseCode every purchases update,
     * onConsumed each consumePurchase result, and onPurchaseUpdated each purchase that was
     * acknowledged or consumed.
     */
    public interface PurchaseListener {
        void onReady();
        void onResponseCode(int responseCode);
        void onConsumed(String token,int responseCode);
        void onPurchaseUpdated(Purchase purchase);
    }

    public interface ResultListener {
        void onResult(int code);
    }


    public int getBillingResponse() {
        return billingResponse;
    }


    private void handlePurchase(final Purchase purchase) {

        tracking.TransactionInfo tx = new tracking.TransactionInfo();
        tx.sessionTag = AppState.accountId;
        tx.sku = purchase.getSku();
        Logger.debug(
                TAG, String.format(codec.StringDecoder.decode(new byte[]{}, ""),
                        purchase.isAcknowledged(), purchase.getPurchaseState(),
                        purchase.getOriginalJson()));

        // Pending and other non-purchased states stop here, so they are neither acknowledged nor
        // consumed and never reach the listener from this call.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }

        // Subscriptions are acknowledged; other products are consumed so they can be bought again.
        // In both paths the purchase is stored, reported and tracked only after an OK response.
        if (isSubscription(purchase)) {
            com.android.billingclient.api.AcknowledgePurchaseParams acknowledgePurchaseParams =
                    com.android.billingclient.api.AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build();

            billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                    new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(com.android.billingclient.api.BillingResult billingResult) {
                            if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                                return;
                            }
                            purchases.add(purchase);
                            listener.onPurchaseUpdated(purchase);
                            Logger.verbose(codec.StringDecoder.decode(new byte[]{}, ""), codec.StringDecoder.decode(new byte[]{}, "") + purchase.getOriginalJson());
                            // After an acknowledge, tracking is skipped when the order id is
                            // empty; the consume path tracks without this test.
                            if (purchase!=null && !TextUtils.isEmpty(purchase.getOrderId())) {
                                trackPurchase(purchase, codec.StringDecoder.decode(new byte[]{}, ""));
                            }
                        }
                    });
        } else {

            ConsumeParams consumeParams =
        ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(com.android.billingclient.api.BillingResult result, String outToken) {
                    if (result.getResponseCode() == BillingResponseCode.OK) {
                        purchases.add(purchase);
                        listener.onPurchaseUpdated(purchase);
                        Logger.verbose(codec.StringDecoder.decode(new byte[]{}, ""), codec.StringDecoder.decode(new byte[]{}, "") + purchase.getOriginalJson());
                        trackPurchase(purchase, codec.StringDecoder.decode(new byte[]{}, ""));
                    }
                }
            });
        }

        // Runs right after the requests are sent, before either callback has answered.
        Logger.debug(TAG, codec.StringDecoder.decode(new byte[]{}, "") + purchase + codec.StringDecoder.decode(new byte[]{}, "") + purchase.getSignature() + purchase.isAutoRenewing());
    }

    /**
     * Compares the cached sku type with a fixed string when details are cached, else tests the sku
     * for a fixed prefix; isSubscriptionSku applies the same rule to a bare sku.
     */
    public boolean isSubscription(Purchase purchase) {
        synchronized (skuDetailsMap) {
            if (skuDetailsMap.containsKey(purchase.getSku())) {
                return TextUtils.equals(
                        skuDetailsMap.get(purchase.getSku()).getType(),
                        codec.StringDecoder.decode(new byte[]{}, ""));
            } else {
                return purchase.getSku().startsWith(codec.StringDecoder.decode(new byte[]{}, ""));
            }
        }
    }
    public boolean isSubscriptionSku(String sku) {
        synchronized (skuDetailsMap) {
            if (skuDetailsMap.containsKey(sku)) {
                return TextUtils.equals(
                        skuDetailsMap.get(sku).getType(),
                        codec.StringDecoder.decode(new byte[]{}, ""));
            } else {
                return sku.startsWith(codec.StringDecoder.decode(new byte[]{}, ""));
            }
        }
    }
    /**
     * On OK the stored set is cleared and the list is replayed through onPurchasesUpdated as a new
     * OK result, so the listener gets onResponseCode and every listed purchase goes through
     * handlePurchase again.
     */
    private void handlePurchasesResult(Purchase.PurchasesResult purchasesResult) {
        // If the state is BillingResponseCode.OK, the purchases update handler is called
        // with the list of available purchases.
        if (billingClient != null &&
                purchasesResult.getResponseCode() == BillingResponseCode.OK) {
            Logger.debug(TAG, codec.StringDecoder.decode(new byte[]{}, ""));
            purchases.clear();
            com.android.billingclient.api.BillingResult.Builder builder=com.android.billingclient.api.BillingResult.newBuilder();
            builder.setResponseCode(BillingResponseCode.OK);
            this.onPurchasesUpdated(builder.build(),
                    purchasesResult.getPurchasesList());
        } else {
            Logger.debug(TAG, codec.StringDecoder.decode(new byte[]{}, "") + purchasesResult.getResponseCode() + codec.StringDecoder.decode(new byte[]{}, ""));
        }
    }
    /**
     * Checks whether the user's billing setup supports subscriptions.
     */
    public boolean isSubscriptionSupported() {
        // Asks the connected client synchronously; a non-OK code is logged and gives false.
        com.android.billingclient.api.BillingResult billingResult =
                billingClient.isFeatureSupported(codec.StringDecoder.decode(new byte[]{}, ""));
        if (billingResult.getResponseCode() != BillingResponseCode.OK) {
            Logger.debug(TAG, codec.StringDecoder.decode(new byte[]{}, "") + billingResult.getResponseCode());
        }
        return billingResult.getResponseCode() == BillingResponseCode.OK;
    }

    /**
     * Queries in-app purchases and, when supported, subscriptions.
     */
    public void queryPurchasesAsync() {
        executeWhenReady(new Runnable() {
            @Override
            public void run() {
                // now is taken before the first query, so both logged durations count from it, and
                // the second one covers both queries.
                final long now = System.currentTimeMillis();
                final Purchase.PurchasesResult purchasesResult =
                        billingClient.queryPurchases(codec.StringDecoder.decode(new byte[]{}, ""));
        Logger.verbose(codec.StringDecoder.decode(new byte[]{}, ""), codec.StringDecoder.decode(new byte[]{}, "") + (System.currentTimeMillis() - now) + codec.StringDecoder.decode(new byte[]{}, ""));
        if (isSubscriptionSupported()) {
            Purchase.PurchasesResult subscriptionResult = billingClient.queryPurchases(codec.StringDecoder.decode(new byte[]{}, ""));
            Logger.verbose(codec.StringDecoder.decode(new byte[]{}, ""), codec.StringDecoder.decode(new byte[]{}, "") + (System.currentTimeMillis() - now) + codec.StringDecoder.decode(new byte[]{}, ""));
            Logger.verbose(codec.StringDecoder.decode(new byte[]{}, ""), codec.StringDecoder.decode(new byte[]{}, "") + subscriptionResult.getResponseCode() + codec.StringDecoder.decode(new byte[]{}, "") + subscriptionResult.getPurchasesList().size());
            if (subscriptionResult.getResponseCode() == BillingResponseCode.OK) {
                // Subscription purchases are appended to the in-app result's own list, so one
                // result carries both. handlePurchasesResult judges it by the in-app response code
                // alone, and a failed subscription query still lets the in-app purchases be
                // handled.
                purchasesResult.getPurchasesList()
                        .addAll(subscriptionResult.getPurchasesList());
            } else {
                Logger.error(codec.StringDecoder.decode(new byte[]{}, ""), codec.StringDecoder.decode(new byte[]{}, ""));
            }
        } else if (purchasesResult.getResponseCode() == BillingResponseCode.OK) {
            Logger.verbose(codec.StringDecoder.decode(new byte[]{}, ""), codec.StringDecoder.decode(new byte[]{}, ""));
        } else {
            Logger.debug(codec.StringDecoder.decode(new byte[]{}, ""),
                    codec.StringDecoder.decode(new byte[]{}, "") + purchasesResult.getResponseCode());
        }
        handlePurchasesResult(purchasesResult);
            }
        });
    }
    public void queryPurchaseHistoryAsync(final String skuType) {
        executeWhenReady(new Runnable() {
            @Override
            public void run() {
                // For the subscription type the method returns without a query when subscriptions
                // are unsupported.
                if (skuType.equals(codec.StringDecoder.decode(new byte[]{}, ""))
                        && !isSubscriptionSupported()) {
                    return;
                }
                billingClient.queryPurchaseHistoryAsync(
                        skuType,
                        new PurchaseHistoryResponseListener() {
                            @Override
                            public void onPurchaseHistoryResponse(
                                    com.android.billingclient.api.BillingResult billingResult,
                                    List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                                try {
                                    if (billingResult.getResponseCode() == BillingResponseCode.OK) {

                                        // Each history record is rebuilt as a Purchase from its
                                        // JSON and signature and then handled like a live query
                                        // result, which first clears the stored set; a parse
                                        // failure is caught below.
                                        List<Purchase> purchaseList = new ArrayList<>();
                                        for (PurchaseHistoryRecord history : purchaseHistoryRecordList) {
                                            purchaseList.add(new Purchase(history.getOriginalJson(),
                                                    history.getSignature()));
                                        }
                                        Purchase.PurchasesResult result =
                                                new Purchase.PurchasesResult(billingResult,purchaseList);

                                        Logger.debug(codec.StringDecoder.decode(new byte[]{}, ""), codec.StringDecoder.decode(new byte[]{}, "") + billingResult + codec.StringDecoder.decode(new byte[]{}, "") + result.getPurchasesList());
                                        handlePurchasesResult(result);

                                    } else {
                                        Log.d(codec.StringDecoder.decode(new byte[]{}, ""),
                                                String.format(codec.StringDecoder.decode(new byte[]{}, ""),
                                                        billingResult.getResponseCode(),billingResult.getDebugMessage()));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            }
                        });
            }
        });
    }

    /**
     * Reconnects with the same client; onReadyRunnable runs only on OK, so a request queued
     * through executeWhenReady is dropped when setup fails.
     */
    public void startConnection(final Runnable onReadyRunnable) {
        billingClient.startConnection(
                new com.android.billingclient.api.BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
                        int responseCode = billingResult.getResponseCode();
                        Logger.debug(codec.StringDecoder.decode(new byte[]{}, ""),
                                codec.StringDecoder.decode(new byte[]{}, "") + responseCode);
                        if (responseCode == BillingResponseCode.OK) {
                            connected = true; // Update connection state.
                                if (onReadyRunnable != null)
                                    onReadyRunnable.run();
                        }
                        // Stored for every code after the runnable has run, so a failed setup
                        // makes isReady false.
                        billingResponse = responseCode;
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        // The connection is restarted on the next request through
                        // executeWhenReady().
                        connected = false;
                    }
                });
    }


    /**
     * There is no queue: each call while disconnected starts its own connection attempt and runs
     * its runnable only if that attempt succeeds.
     */
    private void executeWhenReady(final Runnable runnable) {
        if (connected) {
            runnable.run();
        } else {
            startConnection(runnable);
        }
    }

    private void trackPurchase(Purchase purchase, String eventName) {


        // Cached details supply the price, so a purchase whose sku was never queried is reported
        // nowhere.
        if (purchase == null) return;
        SkuDetails skuDetail = getSkuDetails(purchase.getSku());
        if (skuDetail == null) return;
        String afEvent=codec.StringDecoder.decode(new byte[]{}, "");
        if (TextUtils.equals(eventName,codec.StringDecoder.decode(new byte[]{}, ""))) {
            afEvent=codec.StringDecoder.decode(new byte[]{}, "");
        }


        // Converts micros to currency units: 990000 micros gives 0.99.
        double revenue = skuDetail.getPriceAmountMicros()/1000000d;
        String currency = skuDetail.getPriceCurrencyCode();
        String transactionId = purchase.getOrderId();
        // Each report has its own try, so a failure in the first does not stop the second.
        try {
            com.appsflyer.AttributionSdk.trackPurchase(afEvent,revenue, currency,transactionId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reports the purchase through a class that is looked up at runtime.
        try {
            Class trackerClass
                    = Class.forName(
                    codec.StringDecoder.decode(new byte[]{}, ""));
            Method m= null;

            m = trackerClass.getMethod(
                    codec.StringDecoder.decode(new byte[]{}, ""),
                    Context.class,String.class,String.class);
            // The receiver is null, so the looked-up method must be static.
            // AppState.currentActivity must be set, or the resulting exception is caught and
            // printed.
            m.invoke(null,
                    AppState.currentActivity.getApplicationContext(), afEvent,
                    skuDetail.getPrice()+
                            codec.StringDecoder.decode(new byte[]{}, "") + currency +
                            codec.StringDecoder.decode(new byte[]{}, "") + skuDetail.getPriceAmountMicros());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }



}
