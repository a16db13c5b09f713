/*
 * Copies one subscription status from the store server into immutable fields: the product, user
 * and payment ids, the status text, and the purchase and expiry times. Unlike IapPurchase, it is
 * not a product subclass and holds no price or access token. The status string is kept exactly as
 * the server gives it; nothing here parses or checks it.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.mobill.MobillSubscriptionStatus;

/**
 * The status of one subscription as the store server holds it.
 */
public class IapSubscriptionStatus {
    private final String productId;
    private final String productType;
    private final String userId;
    private final String paymentId;
    private final String originalPaymentId;
    private final String subscriptionStatus;
    /**
     * Both times stay in the unit that MobillSubscriptionStatus reports; no conversion happens
     * here.
     */
    private final long purchaseTime;
    private final long expiryTime;

    public IapSubscriptionStatus(@NonNull MobillSubscriptionStatus status) {
        this.productId = status.getProductId();
        this.productType = status.getProductType();
        this.userId = status.getUserId();
        this.paymentId = status.getPaymentId();
        this.originalPaymentId = status.getOriginalPaymentId();
        this.subscriptionStatus = status.getSubscriptionStatus();
        this.purchaseTime = status.getPurchaseTime();
        this.expiryTime = status.getExpiryTime();
    }

    @Nullable
    public String getProductId() {
        return productId;
    }

    @Nullable
    public String getProductType() {
        return productType;
    }

    @Nullable
    public String getUserId() {
        return userId;
    }

    @Nullable
    public String getPaymentId() {
        return paymentId;
    }

    @Nullable
    public String getOriginalPaymentId() {
        return originalPaymentId;
    }

    @Nullable
    public String getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    @NonNull
    @Override
    public String toString() {
        // Omits originalPaymentId and purchaseTime, so logs of this object do not show them.
        return "IapSubscriptionStatus{productId=" + productId + ", productType=" + productType + ", userId=" + userId
                + ", paymentId=" + paymentId + ", subscriptionStatus=" + subscriptionStatus
                + ", expiryTime=" + expiryTime + "}";
    }
}
