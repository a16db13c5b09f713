/*
 * Handles Play's report of a finished purchase flow. When the report succeeded, each reported
 * purchase goes through one PurchaseVerifier, in order. Results keep the order of the purchases. A
 * failure on one purchase becomes its own failed entry, while the task itself still succeeds.
 */
package com.cynovio.android.iap.google.task;

import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.google.GoogleBillingClient;
import com.cynovio.android.iap.google.GoogleUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Turns what Play reported into one result per purchase; a failed report becomes one failed result.
 */
class PurchasesUpdatedTask extends BaseTask<List<IapPurchaseResult>> {
    private final GoogleUser user;
    private final IapResult result;
    private final List<GoogleBillingClient.PurchaseInfo> purchases;

    PurchasesUpdatedTask(GoogleBillingClient client, GoogleUser user, IapResult result,
                         List<GoogleBillingClient.PurchaseInfo> purchases) {
        super(client);
        this.user = user;
        this.result = result;
        this.purchases = purchases;
    }

    @Override
    List<IapPurchaseResult> run() throws InterruptedException {
        // On a failed report the purchases list is never read. The single entry carries Play's
        // result and no purchase.
        if (result.isFailure()) {
            return Collections.singletonList(new IapPurchaseResult(result));
        }
        final PurchaseVerifier verifier = new PurchaseVerifier(client);
        final List<IapPurchaseResult> results = new ArrayList<>();
        // Purchases are verified one after another on this thread. An interruption ends the task,
        // and the results collected so far are discarded.
        for (GoogleBillingClient.PurchaseInfo info : purchases) {
            results.add(verifier.verifyAndFinish(user, info.getPurchase()));
        }
        return results;
    }
}
