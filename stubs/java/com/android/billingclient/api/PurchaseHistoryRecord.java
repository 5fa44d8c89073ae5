package com.android.billingclient.api;

/** Stand-in for Play Billing's PurchaseHistoryRecord (see BillingClient); iQ = the original JSON. */
public class PurchaseHistoryRecord {

    private final String originalJson;
    private final String signature;

    PurchaseHistoryRecord(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String iQ() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
