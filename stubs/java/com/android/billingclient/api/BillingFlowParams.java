package com.android.billingclient.api;

/** Stand-in for Play Billing's BillingFlowParams (see BillingClient); br/bs set the obfuscated account and profile ids. */
public class BillingFlowParams {

    private SkuDetails skuDetails;
    private String accountId;
    private String profileId;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public Builder br(String accountId) {
            params.accountId = accountId;
            return this;
        }

        public Builder bs(String profileId) {
            params.profileId = profileId;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
