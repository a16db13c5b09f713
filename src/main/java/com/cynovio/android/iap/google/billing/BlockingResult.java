/*
 * Hands one BillingResult and value from a library callback thread to a waiting thread. setResult
 * stores both and wakes waiters under lock. getResult waits for them, then throws BillingException
 * if the result is missing or not OK. A timeout of 0, the default, waits with no limit.
 */
package com.cynovio.android.iap.google.billing;

import com.android.billingclient.api.BillingResult;

class BlockingResult<T> {
    private final Object lock = new Object();
    private BillingResult billingResult;
    private T value;
    private final long timeoutMs;

    BlockingResult(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    BlockingResult() {
        this(0);
    }

    void setResult(BillingResult result, T value) {
        synchronized (lock) {
            this.billingResult = result;
            this.value = value;
            lock.notifyAll();
        }
    }

    T getResult() throws BillingException, InterruptedException {
        synchronized (lock) {
            // Checking inside the lock means a result set before getResult is called is returned
            // without waiting.
            if (billingResult == null) {
                lock.wait(timeoutMs);
            }
        }
        BillingResult result = billingResult;
        if (result == null) {
            // Reached when a positive timeout elapses before setResult is called.
            throw new BillingException(BillingErrors.NO_RESULT);
        }
        if (BillingResults.isError(result)) {
            throw new BillingException(billingResult);
        }
        return value;
    }
}
