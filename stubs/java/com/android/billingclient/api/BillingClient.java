package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play Billing's BillingClient (3.x API; a billing service is not rebuilt).
 * It answers unpaid: the purchase flow ends with USER_CANCELED and no purchase. Its store holds
 * only what a test's own call puts there: products ({@link #addSkuDetails}) and purchases
 * ({@link #deliverPurchase}, handed to the listener of the last client built). Listeners are
 * called at once; the SKU type of a query is not checked.
 */
public class BillingClient {

    public interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<Purchase> history = new ArrayList<>();
    private static BillingClient last;

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** A product of the store, as a test puts it there. */
    public static synchronized void addSkuDetails(SkuDetails details) {
        catalogue.put(details.getSku(), details);
    }

    /** A purchase that a test makes: owned from now on and handed to the last client's listener. */
    public static void deliverPurchase(Purchase purchase) {
        synchronized (BillingClient.class) {
            owned.add(purchase);
            history.add(purchase);
        }
        List<Purchase> list = new ArrayList<>();
        list.add(purchase);
        last.listener.onPurchasesUpdated(result(BillingResponseCode.OK), list);
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A builder with no listener, or without enablePendingPurchases, still builds here; the
         * library's build() throws IllegalArgumentException for either.
         */
        public BillingClient build() {
            last = new BillingClient(listener);
            return last;
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Never calls onBillingServiceDisconnected, which the library calls when its service
     * connection drops.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * The params are not read, so no product or account in them is checked.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        return result(BillingResponseCode.OK);
    }

    /**
     * Like queryPurchases, consumeAsync and acknowledgePurchase, this answers even when not
     * connected; the library answers SERVICE_DISCONNECTED then.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : params.getSkusList()) {
                if (catalogue.containsKey(sku)) {
                    found.add(catalogue.get(sku));
                }
            }
        }
        responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), found);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        responseListener.onConsumeResponse(result(take(params.getPurchaseToken(), true)), params.getPurchaseToken());
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        responseListener.onAcknowledgePurchaseResponse(result(take(params.getPurchaseToken(), false)));
    }

    private static synchronized int take(String token, boolean consume) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(token)) {
                if (consume) {
                    owned.remove(purchase);
                } else {
                    purchase.acknowledged = true;
                }
                return BillingResponseCode.OK;
            }
        }
        return BillingResponseCode.ITEM_NOT_OWNED;
    }

    /**
     * Always OK, for any feature and connected or not; the library can answer
     * FEATURE_NOT_SUPPORTED or SERVICE_DISCONNECTED.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.OK);
    }

    public synchronized Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), new ArrayList<>(owned));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener responseListener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : history) {
                records.add(new PurchaseHistoryRecord(purchase.getOriginalJson(), purchase.getSignature()));
            }
        }
        responseListener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), records);
    }
}
