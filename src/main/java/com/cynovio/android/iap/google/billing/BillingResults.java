/*
 * Classifies a BillingResult by its response code, counting only OK as success, and builds results
 * from a response code and a debug message.
 */
package com.cynovio.android.iap.google.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

public class BillingResults {
    public static boolean isOk(BillingResult result) {
        return result.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    public static boolean isError(BillingResult result) {
        return !isOk(result);
    }

    static BillingResult createResult(int responseCode, String debugMessage) {
        return BillingResult.newBuilder()
                .setResponseCode(responseCode)
                .setDebugMessage(debugMessage)
                .build();
    }
}
