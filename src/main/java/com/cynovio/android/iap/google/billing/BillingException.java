/*
 * Turns a non-OK billing result into a checked exception whose message is the response code and
 * the debug message, so code c with debug text d reads "c: d". The full result stays available
 * through getBillingResult().
 */
package com.cynovio.android.iap.google.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;

/**
 * A non-OK answer of the billing client.
 */
public class BillingException extends Exception {
    private static final long serialVersionUID = 1L;

    private final BillingResult billingResult;

    public BillingException(@NonNull BillingResult billingResult) {
        super(billingResult.getResponseCode() + ": " + billingResult.getDebugMessage());
        this.billingResult = billingResult;
    }

    @NonNull
    public BillingResult getBillingResult() {
        return billingResult;
    }
}
