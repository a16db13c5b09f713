/*
 * Holds the three values that verify a purchase tied to an earlier reservation: the reservation's
 * payment sequence and access token, and the store's purchase token. The Builder collects them in
 * any order, and build passes each one to Validate.notNullOrEmpty before the private constructor
 * stores them.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import com.cynovio.android.util.Validate;

/**
 * Parameters for verifying a purchase made after reservePurchase: the reservation's payment
 * sequence and access token, and the store's purchase token.
 */
public class ReservedVerificationParams {
    private final String paymentSequence;
    private final String accessToken;
    private final String purchaseToken;

    /**
     * Takes the values rather than the builder, so the object keeps them as they were at build
     * time even if the builder is changed and reused.
     */
    private ReservedVerificationParams(String paymentSequence, String accessToken, String purchaseToken) {
        this.paymentSequence = paymentSequence;
        this.accessToken = accessToken;
        this.purchaseToken = purchaseToken;
    }

    public String getPaymentSequence() {
        return paymentSequence;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * Builder for ReservedVerificationParams. Every value is required.
     */
    public static class Builder {
        private String paymentSequence;
        private String accessToken;
        private String purchaseToken;

        @NonNull
        public Builder setPaymentSequence(@NonNull String paymentSequence) {
            this.paymentSequence = paymentSequence;
            return this;
        }

        @NonNull
        public Builder setAccessToken(@NonNull String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        @NonNull
        public Builder setPurchaseToken(@NonNull String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        @NonNull
        public ReservedVerificationParams build() {
            // The checks run in the order payment sequence, access token, purchase token. When
            // several values are missing, the payment sequence check is met first.
            Validate.notNullOrEmpty(paymentSequence, "Payment sequence cannot be null or empty.");
            Validate.notNullOrEmpty(accessToken, "Access token cannot be null or empty.");
            Validate.notNullOrEmpty(purchaseToken, "Purchase token cannot be null or empty.");
            return new ReservedVerificationParams(paymentSequence, accessToken, purchaseToken);
        }
    }
}
