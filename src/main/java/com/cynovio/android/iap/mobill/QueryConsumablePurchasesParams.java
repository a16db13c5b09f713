/*
 * Carries the user ID for a query of unconsumed consumable purchases. It is built only through the
 * nested Builder, since the constructor is private, and it cannot be changed once built.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import com.cynovio.android.util.Validate;

/**
 * Parameters for querying a user's unconsumed consumable purchases.
 */
public class QueryConsumablePurchasesParams {
    private final String userId;

    private QueryConsumablePurchasesParams(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Builder for QueryConsumablePurchasesParams. The user ID is required.
     */
    public static class Builder {
        private String userId;

        @NonNull
        public Builder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        @NonNull
        public QueryConsumablePurchasesParams build() {
            // The ID is checked only here and not in setUserId, so the builder can be filled in
            // any order and a missing or empty ID is caught at build time.
            Validate.notNullOrEmpty(userId, "User ID cannot be null or empty.");
            return new QueryConsumablePurchasesParams(userId);
        }
    }
}
