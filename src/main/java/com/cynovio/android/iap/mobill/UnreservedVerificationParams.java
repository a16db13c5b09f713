/*
 * Holds what verifies a purchase made with no reservation. The user ID and product ID take the
 * place of the reserved path's payment sequence and access token, next to the store's purchase
 * token. All three are checked in build before the private constructor stores them.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import com.cynovio.android.util.Validate;

/**
 * Parameters for verifying a purchase made without reservePurchase: the user, the product and
 * the store's purchase token.
 */
public class UnreservedVerificationParams {
    private final String userId;
    private final String productId;
    private final String purchaseToken;

    /**
     * Called only from build, after the checks, so the fields are never assigned from an unchecked
     * builder.
     */
    private UnreservedVerificationParams(String userId, String productId, String purchaseToken) {
        this.userId = userId;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * Builder for UnreservedVerificationParams. Every value is required.
     */
    public static class Builder {
        private String userId;
        private String productId;
        private String purchaseToken;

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
        public Builder setPurchaseToken(@NonNull String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        @NonNull
        public UnreservedVerificationParams build() {
            // The checks run in the order user ID, product ID, purchase token. When several values
            // are missing, the user ID check is met first.
            Validate.notNullOrEmpty(userId, "User ID cannot be null or empty.");
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
            Validate.notNullOrEmpty(purchaseToken, "Purchase token cannot be null or empty.");
            return new UnreservedVerificationParams(userId, productId, purchaseToken);
        }
    }
}
