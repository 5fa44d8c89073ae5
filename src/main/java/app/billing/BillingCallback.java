/*
 * Events the billing code sends to the host app through AppState.callback.
 */
package app.billing;

public interface BillingCallback {

    void onBillingReady();

    void onPurchased(final String purchaseData);

    void onBillingError(final int code);

    void onPurchaseVerified(final String json, final String signature);
}
