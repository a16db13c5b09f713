/*
 * Defines the numeric result codes, shared IapResult instances for fixed outcomes, and factories
 * that turn Play Billing results, store server errors and interruptions into IapResult values that
 * keep the original error as their cause. Code 7 covers failures inside the SDK, such as a hash
 * algorithm being unavailable.
 */
package com.cynovio.android.iap;

import com.cynovio.android.iap.google.billing.BillingException;
import com.cynovio.android.iap.google.billing.BillingResults;
import com.cynovio.android.iap.mobill.MobillException;
import com.android.billingclient.api.BillingResult;

/**
 * The result codes, and the conversions of the store's and the store server's errors.
 */
public final class IapResults {
    public static final int SUCCESS_CODE = 0;
    public static final int SERVICE_DISCONNECTED_CODE = 1;
    public static final int USER_NOT_SET_CODE = 2;
    public static final int PRODUCT_NOT_FOUND_CODE = 3;
    /** The store (Play Billing) answered an error; the cause is a BillingException. */
    public static final int STORE_ERROR_CODE = 4;
    /** The store server answered an error; the cause is a MobillException. */
    public static final int SERVER_ERROR_CODE = 5;
    public static final int INTERRUPTED_CODE = 6;
    public static final int INTERNAL_ERROR_CODE = 7;

    /**
     * These three are shared instances; because IapResult is immutable, handing the same object to
     * every caller changes nothing for any of them.
     */
    public static final IapResult SUCCESS = new IapResult(SUCCESS_CODE, "Success.", null);
    public static final IapResult SERVICE_DISCONNECTED = new IapResult(SERVICE_DISCONNECTED_CODE,
            "The service is not set up, or it was disposed.", null);
    public static final IapResult USER_NOT_SET = new IapResult(USER_NOT_SET_CODE,
            "No user is set. Call setUserId() first.", null);

    private IapResults() {
    }

    /**
     * The message embeds the id. For example, productNotFound("gem_100") gives code 3 with the
     * message "The product is not found: gem_100".
     */
    public static IapResult productNotFound(String productId) {
        return new IapResult(PRODUCT_NOT_FOUND_CODE, "The product is not found: " + productId, null);
    }

    public static IapResult fromBillingResult(BillingResult result) {
        // When BillingResults.isOk accepts the result, this returns the shared SUCCESS instance.
        // Any other result is wrapped in a BillingException and becomes code 4, whose message
        // includes the response code and the debug message.
        return BillingResults.isOk(result) ? SUCCESS : fromBillingException(new BillingException(result));
    }

    public static IapResult fromBillingException(BillingException e) {
        return new IapResult(STORE_ERROR_CODE, "Store error " + e.getMessage(), e);
    }

    public static IapResult fromMobillException(MobillException e) {
        return new IapResult(SERVER_ERROR_CODE, "Store server error " + e.getMessage(), e);
    }

    public static IapResult fromInterruptedException(InterruptedException e) {
        return new IapResult(INTERRUPTED_CODE, "The request was interrupted.", e);
    }

    public static IapResult internalError(String message, Throwable cause) {
        return new IapResult(INTERNAL_ERROR_CODE, message, cause);
    }
}
