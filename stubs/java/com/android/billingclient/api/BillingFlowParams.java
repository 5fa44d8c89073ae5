package com.android.billingclient.api;

/** Stand-in for Play Billing's BillingFlowParams (see BillingClient). */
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

        public Builder setObfuscatedAccountId(String accountId) {
            params.accountId = accountId;
            return this;
        }

        public Builder setObfuscatedProfileId(String profileId) {
            params.profileId = profileId;
            return this;
        }

        /**
         * build() here hands back the builder's one params object, even with no SkuDetails set;
         * Play Billing checks for SkuDetails and throws if none were given.
         */
        public BillingFlowParams build() {
            return params;
        }
    }
}
