/*
 * Runs the billing facade against the billing client test double. init connects and reports
 * onBillingReady, and queryInventory caches SKU details for the price, title and description
 * lookups. Purchases pushed in through deliverPurchase are routed by state and SKU: pending ones
 * are ignored, one-time ones are consumed and verified, and subscriptions are acknowledged and
 * reported through onPurchased. restorePurchases rebuilds ownership from the purchase history.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Billing over the Play Billing stand-in. BillingManager is one per process and, with the SKU
 * types hidden, never hears a subscription query end: first_startCatalogueAndPrices (which waits for onBillingReady) runs first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BillingTest {

    /**
     * Records every BillingCallback call, so a test can check how often each was made and with
     * what data.
     */
    static class Heard implements BillingCallback {
        int ready;
        final List<Integer> errors = new ArrayList<>();
        final List<String> purchased = new ArrayList<>();
        final List<String> verified = new ArrayList<>();

        public void onBillingReady() { ready++; }
        public void onPurchased(String purchaseData) { purchased.add(purchaseData); }
        public void onBillingError(int code) { errors.add(code); }
        public void onPurchaseVerified(String json, String signature) { verified.add(json + "|" + signature); }
    }

    private Heard start() {
        Heard heard = new Heard();
        // Each call uses a new activity, while the facade keeps its process-wide manager
        // underneath.
        BillingFacade.init(Robolectric.buildActivity(Activity.class).setup().get(), heard);
        return heard;
    }

    /**
     * The order id, product, token and state come from the arguments, and the signature is 'sig-'
     * plus the token; for example, token t1 signs as sig-t1.
     */
    private static Purchase purchase(String sku, String token, int state) throws Exception {
        return new Purchase("{\"orderId\":\"GPA." + token + "\",\"productId\":\"" + sku
                + "\",\"purchaseToken\":\"" + token + "\",\"purchaseState\":" + state + "}", "sig-" + token);
    }

    @Test
    public void first_startCatalogueAndPrices() throws Exception {
        // Details must be registered with the client before start so that the inventory query can
        // find them.
        BillingClient.addSkuDetails(new SkuDetails("{\"productId\":\"gems100\",\"type\":\"inapp\",\"price\":\"$0.99\","
                + "\"title\":\"100 Gems\",\"description\":\"A bag of gems\",\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}"));
        Heard heard = start();
        assertTrue(BillingFacade.isBillingInitSuccess());

        // SKUs without details may be listed; no subscription list is passed here.
        BillingFacade.queryInventory(new String[]{"gems100", "unlisted"}, null);

        // onBillingReady fired exactly once across init and the query.
        assertEquals(1, heard.ready);
        assertTrue(BillingFacade.isBillingInitSuccess());
        assertEquals("$0.99", BillingFacade.getSkuPrice("gems100"));
        assertEquals("100 Gems", BillingFacade.getSkuTitle("gems100"));
        assertEquals(990000L, BillingFacade.getSkuPriceMicros("gems100"));
        assertEquals("A bag of gems", BillingFacade.getSkuDescription("gems100"));
        // A SKU without details gives an empty price string, not null.
        assertEquals("", BillingFacade.getSkuPrice("unlisted"));
    }

    @Test
    public void second_buyFinishRestore() throws Exception {
        BillingClient.addSkuDetails(new SkuDetails("{\"productId\":\"coins\",\"type\":\"inapp\",\"price\":\"$1.99\"}"));
        // This entry has no type field, and it is queried as a subscription below.
        BillingClient.addSkuDetails(new SkuDetails("{\"productId\":\"vip\",\"price\":\"$4.99\"}"));
        Heard heard = start();
        BillingFacade.queryInventory(new String[]{"coins"}, new String[]{"vip"});

        // The stand-in answers unpaid: the flow ends cancelled, nothing is bought.
        BillingFacade.launchBillingFlow("coins");
        // The cancelled flow reaches onBillingError with code 1.
        assertEquals(1, (int) heard.errors.get(0));
        assertTrue(heard.verified.isEmpty() && heard.purchased.isEmpty());
        assertFalse(BillingFacade.isOwned("coins"));
        assertFalse(BillingFacade.isOwned("vip"));

        // The account id reaches the flow's account slot, not the profile slot.
        BillingFacade.startPurchaseFlowOnUi("coins", "old-sku", "account-7");
        // logged matches whole messages, so the second check shows that the old SKU and the
        // account id were not joined into one logged message.
        assertTrue(logged("account-7"));
        assertFalse(logged("old-skuaccount-7"));

        // A pending purchase is left alone.
        BillingClient.deliverPurchase(purchase("coins", "t0", 4));
        assertTrue(heard.verified.isEmpty());

        // One-time SKU: consumed, then verified with its JSON and signature.
        Purchase coins = purchase("coins", "t1", 0);
        BillingClient.deliverPurchase(coins);
        // Verification receives the purchase JSON and its signature unchanged; the recorder joins
        // them with a bar.
        assertEquals(coins.getOriginalJson() + "|sig-t1", heard.verified.get(0));
        assertTrue(BillingFacade.isOwned("coins"));

        // A cached SKU whose type is the hidden subscription type: acknowledged, then onPurchased.
        BillingClient.deliverPurchase(purchase("vip", "t2", 0));
        assertEquals(1, heard.purchased.size());
        assertTrue(heard.purchased.get(0).contains("\"productId\":\"vip\""));
        assertTrue(BillingFacade.isOwned("vip"));

        // Restore replays the history: the consumed coins are gone, the subscription comes back.
        BillingFacade.restorePurchases();
        // Ownership is rebuilt from history, so the consumed SKU is no longer owned. Verified
        // stays at one, so replayed purchases are not verified again, while onPurchased fires
        // again for the subscription.
        assertFalse(BillingFacade.isOwned("coins"));
        assertTrue(BillingFacade.isOwned("vip"));
        assertEquals(1, heard.verified.size());
        assertTrue(heard.purchased.size() > 1);
    }

    /**
     * Scans the log messages captured by Robolectric for one exactly equal to the text, ignoring
     * tag and level.
     */
    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (message.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }
}
