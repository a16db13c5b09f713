/*
 * Pairs an IapResult with the purchase it concerns. The one-argument constructor sets the purchase
 * to null, which is the form used for failures. toString() prints both parts and shows "null" when
 * there is no purchase.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The outcome of one purchase: the verified purchase on success, else only the failure.
 */
public class IapPurchaseResult {
    private final IapResult result;
    private final IapPurchase purchase;

    public IapPurchaseResult(@NonNull IapResult result) {
        this(result, null);
    }

    public IapPurchaseResult(@NonNull IapResult result, @Nullable IapPurchase purchase) {
        this.result = result;
        this.purchase = purchase;
    }

    @NonNull
    public IapResult getResult() {
        return result;
    }

    @Nullable
    public IapPurchase getPurchase() {
        return purchase;
    }

    @NonNull
    @Override
    public String toString() {
        return "IapPurchaseResult{result=" + result + ", purchase=" + purchase + "}";
    }
}
