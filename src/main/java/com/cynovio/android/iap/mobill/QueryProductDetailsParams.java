package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

/**
 * Parameters for querying the product details. The request carries only the client's store code
 * and package name, so there is nothing to set.
 */
public class QueryProductDetailsParams {
    private QueryProductDetailsParams() {
    }

    /**
     * Builder for QueryProductDetailsParams.
     */
    public static class Builder {
        @NonNull
        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams();
        }
    }
}
