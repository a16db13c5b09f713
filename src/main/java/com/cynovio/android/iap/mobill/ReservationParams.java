/*
 * Holds the values for reserving a purchase: a required user and product, a price, and an optional
 * currency, country and developer payload. The Builder collects them in any order, and build
 * checks only the two IDs before the private constructor copies every field from the builder. A
 * later setter call on the same builder therefore changes no params object that was already built.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

/**
 * Parameters for reserving a purchase.
 */
public class ReservationParams {
    private final String userId;
    private final String productId;
    /**
     * Zero when setPrice is never called, because the builder's float field starts at 0.
     */
    private final float price;
    private final String priceCurrencyCode;
    private final String countryCode;
    private final String developerPayload;

    private ReservationParams(Builder builder) {
        this.userId = builder.userId;
        this.productId = builder.productId;
        this.price = builder.price;
        this.priceCurrencyCode = builder.priceCurrencyCode;
        this.countryCode = builder.countryCode;
        this.developerPayload = builder.developerPayload;
    }

    public String getUserId() {
        return userId;
    }

    public String getProductId() {
        return productId;
    }

    public float getPrice() {
        return price;
    }

    @Nullable
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @Nullable
    public String getCountryCode() {
        return countryCode;
    }

    @Nullable
    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * Builder for ReservationParams. User ID and product ID are required.
     */
    public static class Builder {
        private String userId;
        private String productId;
        private float price;
        /**
         * Each of these three is null when its setter is never called or is given null.
         */
        private String priceCurrencyCode;
        private String countryCode;
        private String developerPayload;

        @NonNull
        public Builder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        @NonNull
        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        @NonNull
        public Builder setPrice(float price) {
            this.price = price;
            return this;
        }

        @NonNull
        public Builder setPriceCurrencyCode(@Nullable String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        @NonNull
        public Builder setCountryCode(@Nullable String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        @NonNull
        public Builder setDeveloperPayload(@Nullable String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        @NonNull
        public ReservationParams build() {
            // Only the two IDs are checked. A zero or negative price and null optional values
            // reach the params unchanged.
            Validate.notNullOrEmpty(userId, "User ID cannot be null or empty.");
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
            return new ReservationParams(this);
        }
    }
}
