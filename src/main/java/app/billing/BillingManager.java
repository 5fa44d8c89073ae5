/*
 * Process-wide singleton that owns the BillingClientWrapper and turns its events into
 * BillingCallback calls. queryInventory records the SKUs per product type and asks the client for
 * details. When both type flags are true, onBillingReady is raised. Purchase updates are sent to
 * onPurchased for listed subscriptions and to onPurchaseVerified for listed one-time SKUs. init
 * must come before the query and price methods, and release clears the client.
 */
package app.billing;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArraySet;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import analytics.Tracker;
import codec.StringDecoder;

class BillingManager implements BillingClientWrapper.PurchaseListener {

    private static String TAG = StringDecoder.decode(new byte[]{}, "");

    private BillingClientWrapper billingClient;
    /**
     * Both flags start true, so a ready client with nothing queried counts as initialized. Each
     * queryInventory branch sets its flag false until its details arrive.
     */
    private boolean oneTimeQueried = true;
    private boolean subsQueried = true;
    private Set<String> oneTimeSkus = new ArraySet<>();
    private Set<String> subscriptionSkus = new ArraySet<>();

    public boolean isBillingInitSuccess() {
        return billingClient != null && billingClient.isReady() && oneTimeQueried && subsQueried;
    }

    public String getSkuPrice(final String sku) {
        // The get* price and title methods assume init has run. A null client after release throws
        // NullPointerException.
        return billingClient.getPrice(sku);
    }

    public String getSkuTitle(final String sku) {
        return billingClient.getTitle(sku);
    }

    public long getSkuPriceMicros(final String sku) {
        return billingClient.getPriceAmountMicros(sku);
    }

    public String getSkuDescription(final String sku) {
        return billingClient.getDescription(sku);
    }

    private static final class InstanceHolder {
        static final BillingManager instance = new BillingManager();
    }

    public static BillingManager getInstance() {
        return InstanceHolder.instance;
    }

    private BillingManager() {
    }

    public boolean isSubscribed(final String sku) {
        return billingClient.isPurchased(sku);
    }

    public boolean startPurchaseFlow(final String sku, final String oldSku, final String accountId) {
        // oldSku is not passed on: the wrapper receives the SKU, the account id and an empty
        // string.
        return billingClient.launchPurchase(sku, accountId, "");
    }

    public void queryInventory(final String[] oneTimeSkus, final String[] subscriptionSkus) {
        if (oneTimeSkus != null) {
            // SKUs build up across calls, and the set drops duplicates.
            this.oneTimeSkus.addAll(Arrays.asList(oneTimeSkus));
            oneTimeQueried = false;
            queryInventoryType(StringDecoder.decode(new byte[]{}, ""), oneTimeSkus);
        }
        if (subscriptionSkus != null) {
            this.subscriptionSkus.addAll(Arrays.asList(subscriptionSkus));
            subsQueried = false;
            queryInventoryType(StringDecoder.decode(new byte[]{}, ""), subscriptionSkus);
        }
    }

    private void queryInventoryType(final String type, final String[] skuList) {
        // No query is sent without a client or with a response code at or below UNSET_RESPONSE, so
        // that type's flag stays false.
        if (billingClient != null && billingClient.getBillingResponse() > BillingClientWrapper.UNSET_RESPONSE) {
            ArrayList<String> skuListRel = new ArrayList<>(Arrays.asList(skuList));
            billingClient.querySkuDetailsAsync(type, skuListRel, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                        Logger.debug(StringDecoder.decode(new byte[]{}, ""),
                                StringDecoder.decode(new byte[]{}, "")
                                + type + StringDecoder.decode(new byte[]{}, "") +
                                        billingResult.getResponseCode() + StringDecoder.decode(new byte[]{}, "") + billingResult.getDebugMessage());
                    } else {
                        // Only an OK result sets a flag. Other results are logged but still reach
                        // the readiness check, so a failed type keeps blocking onBillingReady.
                        if (TextUtils.equals(type, StringDecoder.decode(new byte[]{}, ""))) {
                            oneTimeQueried = true;
                        } else {
                            subsQueried = true;
                        }
                    }
                    if (oneTimeQueried && subsQueried) {
                        AppState.callback.onBillingReady();
                    }
                }
            });
        }
    }

    @Override
    public void onConsumed(final String data, final int responseCode) {
        Log.d(TAG, StringDecoder.decode(new byte[]{}, "") + data + StringDecoder.decode(new byte[]{}, "") + responseCode);
    }

    @Override
    public void onPurchaseUpdated(final Purchase info) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + info.getSku());
        Logger.debug(TAG, StringDecoder.decode(new byte[]{}, "") + info.toString());

        // A purchase with an empty SKU is logged and dropped.
        if (TextUtils.isEmpty(info.getSku())) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        } else {
            if (billingClient.isSubscription(info) && subscriptionSkus.contains(info.getSku())) {
                Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
                Tracker.recordCount(StringDecoder.decode(new byte[]{}, ""), 1, true);
                String result = "";
                try {
                    // The original purchase JSON gets one extra decoded field holding the host
                    // package name. If parsing fails, onPurchased receives "".
                    JSONObject jsonObject = new JSONObject(info.getOriginalJson());
                    jsonObject.put(StringDecoder.decode(new byte[]{}, ""), AppState.currentActivity.getPackageName());
                    result = jsonObject.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppState.callback.onPurchased(result);
            } else if (oneTimeSkus.contains(info.getSku())) {
                Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
                Tracker.recordCount(StringDecoder.decode(new byte[]{}, ""), 1, true);
                // One-time purchases pass the raw JSON and signature unchanged. Purchases whose
                // SKU is in neither set are ignored.
                AppState.callback.onPurchaseVerified(info.getOriginalJson(), info.getSignature());
            }
        }
    }

    @Override
    public void onResponseCode(int responseCode) {
        AppState.callback.onBillingError(responseCode);
    }

    @Override
    public void onReady() {

    }

    public void restorePurchases() {
        // Requires a response code of exactly OK, then requests purchase history for two decoded
        // product types.
        if (billingClient != null && billingClient.getBillingResponse() == BillingResponseCode.OK) {
            billingClient.queryPurchaseHistoryAsync(StringDecoder.decode(new byte[]{}, ""));
            billingClient.queryPurchaseHistoryAsync(StringDecoder.decode(new byte[]{}, ""));
        }
    }

    public void init(final Activity activity) {
        billingClient = new BillingClientWrapper(activity, this);
    }

    public void release(Activity activity) {
        // Destroys the wrapper and nulls it, so isOwned returns false until init runs again.
        if (billingClient != null) {
            billingClient.destroy();
            billingClient = null;
        }
    }

    public void onResume(Activity activity) {
    }

    public boolean isOwned(String sku) {
        return billingClient != null && billingClient.isPurchased(sku);
    }
}
