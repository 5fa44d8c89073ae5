/*
 * Static entry point for the host app that forwards to the BillingManager singleton. init must run
 * first: it stores the Activity and callback in AppState, switches Logger on or off from the app's
 * debuggable flag, creates the billing client and sends a tracking event with two decoded entries.
 * The other calls delegate directly, except purchase launches, which are posted to the UI thread
 * of the stored Activity.
 */
package app.billing;

import android.app.Activity;
import android.util.Log;

import androidx.collection.ArrayMap;

import analytics.Tracker;
import codec.StringDecoder;

public class BillingFacade {

    private static String TAG = StringDecoder.decode(new byte[]{}, "");

    public static void init(final Activity aActivity, final BillingCallback aCallback) {
        Logger.setDebug(AppUtils.isDebug(aActivity));
        AppState.currentActivity = aActivity;
        AppState.callback = aCallback;
        // Creates a fresh billing client wrapper, replacing any client from an earlier init.
        BillingManager.getInstance().init(aActivity);
        ArrayMap<String, Object> params = new ArrayMap<String, Object>() {{
            put(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            put(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
        }};
        Tracker.trackMap(StringDecoder.decode(new byte[]{}, ""), params);
    }

    public static void onResume(final Activity aActivity) {
        BillingManager.getInstance().onResume(aActivity);
    }

    public static void release(final Activity aActivity) {
        BillingManager.getInstance().release(aActivity);
    }

    public static void setAccountId(final String accountId) {
        // Only stored in AppState. launchBillingFlow passes an empty account id rather than this
        // value.
        AppState.accountId = accountId;
     }

    public static boolean isBillingInitSuccess() {
        return BillingManager.getInstance().isBillingInitSuccess();
    }

    public static void queryInventory(final String[] oneTimeSkus, final String[] subscriptionSkus) {
        BillingManager.getInstance().queryInventory(oneTimeSkus, subscriptionSkus);
    }

    public static void restorePurchases() {
        BillingManager.getInstance().restorePurchases();
    }

    public static void launchBillingFlow(final String sku) {
        startPurchaseFlowOnUi(sku, "", "");
    }

    public static void startPurchaseFlowOnUi(final String sku, final String oldSku, final String accountId) {
        // AppState.currentActivity is set by init, so calling this before init fails. The purchase
        // flow itself runs on the UI thread.
        AppState.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BillingManager.getInstance().startPurchaseFlow(sku, oldSku, accountId);
            }
        });
    }

    public static String getSkuPrice(final String sku) {
        return BillingManager.getInstance().getSkuPrice(sku);
    }

    public static String getSkuTitle(final String sku) {
        return BillingManager.getInstance().getSkuTitle(sku);
    }

    public static boolean isOwned(String sku) {
        boolean isOwned = BillingManager.getInstance().isOwned(sku);
        Log.v(TAG, sku + StringDecoder.decode(new byte[]{}, "") + isOwned);
        return isOwned;
    }

    public static long getSkuPriceMicros(final String sku) {
        return BillingManager.getInstance().getSkuPriceMicros(sku);
    }

    public static String getSkuDescription(final String sku) {
        return BillingManager.getInstance().getSkuDescription(sku);
    }
}
