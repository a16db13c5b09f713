/*
 * Builds each IapTask of the Google service from one shared GoogleBillingClient. Play-facing work
 * goes to the task classes of this package. The three store-server queries are built inline as
 * BaseTask subclasses, which call the MobillClient and wrap each answer in the library's own
 * types. Creating a task does no work: nothing runs until the caller calls execute(), and the user
 * is looked at only then.
 */
package com.cynovio.android.iap.google.task;

import android.app.Activity;
import android.util.Pair;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseFlowParams;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.IapSubscriptionStatus;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.iap.google.GoogleBillingClient;
import com.cynovio.android.iap.google.GoogleUser;
import com.cynovio.android.iap.mobill.MobillException;
import com.cynovio.android.iap.mobill.MobillPurchase;
import com.cynovio.android.iap.mobill.MobillSubscriptionStatus;
import com.cynovio.android.iap.mobill.QueryActivatedPurchasesParams;
import com.cynovio.android.iap.mobill.QueryConsumablePurchasesParams;
import com.cynovio.android.iap.mobill.QuerySubscriptionsStatusParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the tasks of the Google IAP service. The user may be null; tasks that need one then
 * fail with USER_NOT_SET.
 */
public class IapTaskFactory {
    private final GoogleBillingClient client;

    private IapTaskFactory(GoogleBillingClient client) {
        this.client = client;
    }

    public static IapTaskFactory create(GoogleBillingClient client) {
        return new IapTaskFactory(client);
    }

    /**
     * The user argument is not handed to the task. The task only connects the billing wrapper, and
     * the listener hears the result before the task's callback does.
     */
    public IapTask<Void> startSetup(GoogleUser user, IapService.SetupFinishedListener listener) {
        return new StartSetupTask(client.getBillingClientWrapper(), listener);
    }

    public IapTask<Void> forUser(GoogleUser user) {
        return new ForUserTask(client, user);
    }

    /**
     * The product list comes from the store server, and the same task is built whatever user is
     * passed.
     */
    public IapTask<Pair<List<IapProductDetails>, List<IapProduct>>> productDetails(GoogleUser user) {
        return new ProductDetailsTask(client);
    }

    /**
     * Success of this task means Play's flow was launched, not that anything was bought.
     */
    public IapTask<Void> purchase(Activity activity, GoogleUser user, IapPurchaseFlowParams params) {
        return new PurchaseTask(client, activity, user, params);
    }

    /**
     * The user is captured as final and checked only inside run(). A null user therefore becomes a
     * USER_NOT_SET result when execute() runs, not an exception here.
     */
    public IapTask<List<IapPurchase>> consumablePurchases(final GoogleUser user) {
        return new BaseTask<List<IapPurchase>>(client) {
            @Override
            List<IapPurchase> run() throws IapException, MobillException {
                return toIapPurchases(mobill.queryConsumablePurchases(new QueryConsumablePurchasesParams.Builder()
                        .setUserId(requireUser(user).getUserId()).build()));
            }
        };
    }

    /**
     * Same shape as consumablePurchases, sent to the store server's activated-purchases query
     * instead.
     */
    public IapTask<List<IapPurchase>> activatedPurchases(final GoogleUser user) {
        return new BaseTask<List<IapPurchase>>(client) {
            @Override
            List<IapPurchase> run() throws IapException, MobillException {
                return toIapPurchases(mobill.queryActivatedPurchases(new QueryActivatedPurchasesParams.Builder()
                        .setUserId(requireUser(user).getUserId()).build()));
            }
        };
    }

    /**
     * activatedOnly is forwarded unchanged. Each returned status is wrapped in order, so an empty
     * server list gives an empty result list, not a failure.
     */
    public IapTask<List<IapSubscriptionStatus>> subscriptionsStatus(final GoogleUser user, final boolean activatedOnly) {
        return new BaseTask<List<IapSubscriptionStatus>>(client) {
            @Override
            List<IapSubscriptionStatus> run() throws IapException, MobillException {
                final List<IapSubscriptionStatus> statuses = new ArrayList<>();
                for (MobillSubscriptionStatus status : mobill.querySubscriptionsStatus(
                        new QuerySubscriptionsStatusParams.Builder().setUserId(requireUser(user).getUserId())
                                .setActivatedOnly(activatedOnly).build())) {
                    statuses.add(new IapSubscriptionStatus(status));
                }
                return statuses;
            }
        };
    }

    /**
     * result and purchases are stored as given. When result is a failure, the task never reads the
     * purchases list.
     */
    public IapTask<List<IapPurchaseResult>> purchasesUpdated(GoogleUser user, IapResult result,
                                                             List<GoogleBillingClient.PurchaseInfo> purchases) {
        return new PurchasesUpdatedTask(client, user, result, purchases);
    }

    /**
     * Keeps the server's order, and an empty list maps to an empty list.
     */
    private static List<IapPurchase> toIapPurchases(List<MobillPurchase> purchases) {
        final List<IapPurchase> iapPurchases = new ArrayList<>();
        for (MobillPurchase purchase : purchases) {
            iapPurchases.add(new IapPurchase(purchase));
        }
        return iapPurchases;
    }
}
