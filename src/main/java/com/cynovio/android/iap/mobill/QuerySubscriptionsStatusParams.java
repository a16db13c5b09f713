package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import com.cynovio.android.util.Validate;

/**
 * Parameters for querying the status of a user's subscriptions.
 */
public class QuerySubscriptionsStatusParams {
    private final String userId;
    private final boolean activatedOnly;

    private QuerySubscriptionsStatusParams(String userId, boolean activatedOnly) {
        this.userId = userId;
        this.activatedOnly = activatedOnly;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Whether only active subscriptions are asked for.
     */
    public boolean isActivatedOnly() {
        return activatedOnly;
    }

    /**
     * Builder for QuerySubscriptionsStatusParams. The user ID is required; activatedOnly is false
     * unless set.
     */
    public static class Builder {
        private String userId;
        private boolean activatedOnly;

        @NonNull
        public Builder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        @NonNull
        public Builder setActivatedOnly(boolean activatedOnly) {
            this.activatedOnly = activatedOnly;
            return this;
        }

        @NonNull
        public QuerySubscriptionsStatusParams build() {
            Validate.notNullOrEmpty(userId, "User ID cannot be null or empty.");
            return new QuerySubscriptionsStatusParams(userId, activatedOnly);
        }
    }
}
