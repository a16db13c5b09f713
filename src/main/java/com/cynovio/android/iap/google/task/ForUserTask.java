/*
 * Scans Play's purchases of both SKU types and passes each unacknowledged one to a
 * PurchaseVerifier when it belongs to this user or carries no account id. The result of each
 * verification is dropped, so one failed purchase does not stop the scan. Only a BillingException
 * from a Play query, or an interruption, fails the task.
 */
package com.cynovio.android.iap.google.task;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.google.GoogleBillingClient;
import com.cynovio.android.iap.google.GoogleUser;
import com.cynovio.android.iap.google.billing.BillingException;

/**
 * Finishes the user's Play purchases that were never verified, consumed or acknowledged. A purchase
 * whose obfuscated account id is another user's is left alone.
 */
class ForUserTask extends BaseTask<Void> {
    private final GoogleUser user;

    ForUserTask(GoogleBillingClient client, GoogleUser user) {
        super(client);
        this.user = user;
    }

    @Override
    Void run() throws BillingException, InterruptedException {
        final PurchaseVerifier verifier = new PurchaseVerifier(client);
        // In-app items are queried before subscriptions. A BillingException from either query ends
        // the task with that failure, and any purchases not yet handled are skipped.
        for (String skuType : new String[]{BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS}) {
            for (Purchase purchase : wrapper.queryPurchases(skuType)) {
                final AccountIdentifiers ids = purchase.getAccountIdentifiers();
                final String accountId = ids != null ? ids.getObfuscatedAccountId() : null;
                if (!purchase.isAcknowledged() && (accountId == null || accountId.equals(user.getObfuscatedAccountId()))) {
                    verifier.verifyAndFinish(user, purchase);
                }
            }
        }
        return null;
    }
}
