/*
 * Copies one store server purchase into immutable fields. Product id, sequence and type go to
 * IapProduct, and the user, payment, token, price and time values are kept in this class.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.mobill.MobillPurchase;

/**
 * A purchase as the store server holds it.
 */
public class IapPurchase extends IapProduct {
    private final String userId;
    private final String paymentSeq;
    private final String paymentId;
    private final String originalPaymentId;
    private final String accessToken;
    private final float price;
    private final String priceCurrencyCode;
    /**
     * Both times are copied as longs in whatever unit MobillPurchase reports; nothing here
     * converts them.
     */
    private final long purchaseTime;
    private final long expiryTime;

    public IapPurchase(@NonNull MobillPurchase purchase) {
        // Passes null as the title, so getProductTitle() on an IapPurchase always returns null.
        super(purchase.getProductId(), purchase.getProductSeq(), purchase.getProductType(), null);
        this.userId = purchase.getUserId();
        this.paymentSeq = purchase.getPaymentSequence();
        this.paymentId = purchase.getPaymentId();
        this.originalPaymentId = purchase.getOriginalPaymentId();
        this.accessToken = purchase.getAccessToken();
        this.price = purchase.getPrice();
        this.priceCurrencyCode = purchase.getPriceCurrencyCode();
        this.purchaseTime = purchase.getPurchaseTime();
        this.expiryTime = purchase.getExpiryTime();
    }

    @Nullable
    public String getUserId() {
        return userId;
    }

    @Nullable
    public String getPaymentSeq() {
        return paymentSeq;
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
    public String getAccessToken() {
        return accessToken;
    }

    public float getPrice() {
        return price;
    }

    @Nullable
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    @Override
    String fieldsToString() {
        // Leaves out originalPaymentId, accessToken and purchaseTime, so toString() and any log
        // built from it never print the access token.
        return ", userId=" + userId + ", paymentSeq=" + paymentSeq + ", paymentId=" + paymentId
                + ", price=" + price + ", priceCurrencyCode=" + priceCurrencyCode + ", expiryTime=" + expiryTime;
    }
}
