package com.android.billingclient.api;

/** Stand-in for Play Billing's PurchaseHistoryRecord (see BillingClient). */
public class PurchaseHistoryRecord {

    private final String originalJson;
    private final String signature;

    /**
     * Stores the JSON unparsed, where Play Billing parses it here and can throw JSONException.
     */
    PurchaseHistoryRecord(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
