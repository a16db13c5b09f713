/*
 * Carries what a purchase flow needs: a required product id and an optional developer payload.
 * Instances come only from the Builder, whose build() checks the product id with
 * Validate.notNullOrEmpty before it constructs the object.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

/**
 * What to buy: a product id of the store server, and an optional payload the purchase carries.
 */
public class IapPurchaseFlowParams {
    private final String productId;
    private final String developerPayload;

    /**
     * Private, so the checked build() path is the only way to create an instance.
     */
    private IapPurchaseFlowParams(String productId, String developerPayload) {
        this.productId = productId;
        this.developerPayload = developerPayload;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @Nullable
    public String getDeveloperPayload() {
        return developerPayload;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    @NonNull
    @Override
    public String toString() {
        return "IapPurchaseFlowParams{productId=" + productId + ", developerPayload=" + developerPayload + "}";
    }

    /**
     * A builder can be reused. Each build() makes a new object from the current fields, and
     * calling a setter after build() does not change any object already built.
     */
    public static class Builder {
        private String productId;
        private String developerPayload;

        private Builder() {
        }

        @NonNull
        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * Passing null clears a payload that was set earlier.
         */
        @NonNull
        public Builder setDeveloperPayload(@Nullable String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        @NonNull
        public IapPurchaseFlowParams build() {
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
            return new IapPurchaseFlowParams(productId, developerPayload);
        }
    }
}
