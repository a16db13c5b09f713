// Stand-in for Google Play Billing (com.android.billingclient:billing 5.x), which no registry here
// serves. Only the members this SDK calls are here; PlayStoreStandIn holds what Play would know.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class SkuDetailsParams {
    private final String skuType;
    private final List<String> skusList;

    private SkuDetailsParams(String skuType, List<String> skusList) {
        this.skuType = skuType;
        this.skusList = skusList;
    }

    public String getSkuType() {
        return skuType;
    }

    public List<String> getSkusList() {
        return skusList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String skuType;
        private List<String> skusList;

        public Builder setType(String skuType) {
            this.skuType = skuType;
            return this;
        }

        public Builder setSkusList(List<String> skusList) {
            this.skusList = new ArrayList<>(skusList);
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(skuType, skusList);
        }
    }
}
