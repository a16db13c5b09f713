/*
 * Defines the billing operations the IAP code uses on top of the Play Billing library: setup and
 * dispose, launching a purchase flow, and queries, consumes and acknowledgements. The last four
 * block the caller and throw BillingException on a non-OK result, or InterruptedException if the
 * waiting thread is interrupted. Purchase-flow outcomes reach a PurchasesUpdatedListener rather
 * than a return value.
 */
package com.cynovio.android.iap.google.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.List;

public interface BillingClientWrapper {

    interface ResultCallback {
        void onResult(BillingResult result);
    }

    /**
     * Hands its context and listener field to each new BillingClientWrapperImpl; every create call
     * returns a fresh wrapper.
     */
    final class BillingClientWrapperFactory {
        private final Context context;
        private PurchasesUpdatedListener listener;

        public BillingClientWrapperFactory(Context context) {
            this.context = context;
        }

        public BillingClientWrapper create() {
            return new BillingClientWrapperImpl(context, listener);
        }
    }

    String getVersion();

    void startSetup(ResultCallback callback);

    void dispose();

    void setPurchasesUpdatedListener(PurchasesUpdatedListener listener);

    void launchBillingFlow(Activity activity, BillingFlowParams params);

    /**
     * The caller's thread waits for the library's asynchronous answer, so this and the three
     * methods below belong on worker threads.
     */
    List<SkuDetails> querySkuDetails(SkuDetailsParams params) throws BillingException, InterruptedException;

    List<Purchase> queryPurchases(String skuType) throws BillingException, InterruptedException;

    void consume(ConsumeParams params) throws BillingException, InterruptedException;

    void acknowledgePurchase(AcknowledgePurchaseParams params) throws BillingException, InterruptedException;
}
