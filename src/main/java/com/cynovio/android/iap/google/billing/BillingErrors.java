package com.cynovio.android.iap.google.billing;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;

/**
 * Results the wrapper answers by itself, without asking the billing client.
 */
public final class BillingErrors {
    public static final BillingResult OK = BillingResults.createResult(BillingResponseCode.OK,
            "The billing service is connected.");
    public static final BillingResult SERVICE_DISCONNECTED = BillingResults.createResult(
            BillingResponseCode.SERVICE_DISCONNECTED, "The billing service is not set up or was disposed.");
    /** The billing client answered OK but with no list. */
    public static final BillingResult NO_DATA = BillingResults.createResult(BillingResponseCode.ERROR,
            "The billing service answered with no data.");
    /** The wait for the billing client's answer ended without one. */
    public static final BillingResult NO_RESULT = BillingResults.createResult(BillingResponseCode.ERROR,
            "No answer came from the billing service.");

    private BillingErrors() {
    }
}
