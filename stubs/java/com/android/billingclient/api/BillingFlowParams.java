// Stand-in for Google Play Billing (com.android.billingclient:billing 5.x), which no registry here
// serves. Only the members this SDK calls are here; PlayStoreStandIn holds what Play would know.
package com.android.billingclient.api;

public final class BillingFlowParams {
    private final SkuDetails skuDetails;
    private final String obfuscatedAccountId;
    private final String obfuscatedProfileId;

    private BillingFlowParams(SkuDetails skuDetails, String obfuscatedAccountId, String obfuscatedProfileId) {
        this.skuDetails = skuDetails;
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    SkuDetails getSkuDetails() {
        return skuDetails;
    }

    String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private SkuDetails skuDetails;
        private String obfuscatedAccountId;
        private String obfuscatedProfileId;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public Builder setObfuscatedProfileId(String obfuscatedProfileId) {
            this.obfuscatedProfileId = obfuscatedProfileId;
            return this;
        }

        /**
         * Builds even when no SkuDetails was set; the library's build() throws when no product
         * details are given.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(skuDetails, obfuscatedAccountId, obfuscatedProfileId);
        }
    }
}
