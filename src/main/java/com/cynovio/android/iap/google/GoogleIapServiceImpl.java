/*
 * Adapts the generic in-app purchase service onto a GoogleBillingClient. Each public operation
 * asks IapTaskFactory for a task bound to the current user, runs it on an IapTaskExecutor, and
 * posts the outcome to the caller's listener on the UI thread. startSetup must run first, on the
 * UI thread; it creates the executor and sets setupStarted. Until then, every task is answered at
 * once with SERVICE_DISCONNECTED. The user field is guarded by lock, so a user id set before setup
 * is replayed when setup starts. Purchase updates from the billing client come back through
 * onPurchasesUpdated and reach the app's PurchasesUpdatedListener.
 */
package com.cynovio.android.iap.google;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.function.BiConsumer;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseFlowParams;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapResults;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.IapSubscriptionStatus;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.iap.IapTaskExecutor;
import com.cynovio.android.iap.google.report.IapErrorReporter;
import com.cynovio.android.iap.google.task.IapTaskFactory;
import com.cynovio.android.module.ModuleRegistrar;
import com.cynovio.android.util.TextUtil;
import com.cynovio.android.util.UiThreadHelper;
import com.cynovio.android.util.Validate;

import java.util.Collections;
import java.util.List;

class GoogleIapServiceImpl extends GoogleIapService implements GoogleBillingClient.PurchaseListener {
    /**
     * Guards user and setupStarted so setUserId, startSetup and dispose see them as a consistent
     * pair; the per-user task is also started while holding it.
     */
    private final Object lock = new Object();
    private final Context context;
    private final GoogleBillingClient billingClient;
    /**
     * Null until setUserId gets a non-empty id that GoogleUser.create accepts; every task is built
     * with the value current at call time, so tasks created before a login are built with null.
     */
    private GoogleUser user;
    private IapService.PurchasesUpdatedListener purchasesListener;
    /**
     * Created by startSetup and shut down and nulled by dispose; executeTask copies it into a
     * local so a dispose between its null check and its use cannot null it mid-call.
     */
    private IapTaskExecutor taskExecutor;
    private boolean setupStarted;

    GoogleIapServiceImpl(Context context, String appKey, IapService.PurchasesUpdatedListener listener, ServiceZone serviceZone) {
        this.context = context;
        // Registers this object as the billing client's purchase listener, so purchase updates
        // arrive in onPurchasesUpdated below.
        this.billingClient = new GoogleBillingClient.Builder(context)
                .appKey(appKey)
                .serviceZone(serviceZone)
                .listener(this)
                .build();
        this.user = null;
        this.purchasesListener = listener;
    }

    @Override
    public void startSetup(IapService.SetupFinishedListener listener) {
        IapLog.d("GoogleIapService", "Start setup the google billing service.\n"
                + "- appKey: " + billingClient.getAppKey() + "\n"
                + "- serviceZone: " + billingClient.getServiceZone());
        Validate.runningOnUiThread("GoogleIapService#startSetup() method should be called from the UI thread");

        // The setup task runs directly rather than through executeTask, because the executor does
        // not exist yet and setupStarted is still false; the caller's listener is handed to the
        // task itself, so the callback here is empty.
        IapTaskFactory.create(billingClient).startSetup(user, listener).execute(emptyCallback());

        // Tasks issued before this assignment get SERVICE_DISCONNECTED from executeTask.
        taskExecutor = new IapTaskExecutor();

        // Replays a user id set before setup: setUserId skips runTaskForUser while setupStarted is
        // false, so without this the per-user task would never run for that user.
        synchronized (lock) {
            setupStarted = true;
            if (user != null) {
                runTaskForUser(user);
            }
        }
        ModuleRegistrar.register(context, "iap-google");
    }

    @Override
    public void dispose() {
        IapLog.i("GoogleIapService", "Dispose the google billing service.");
        Validate.runningOnUiThread("GoogleIapService#dispose() method should be called from the UI thread");

        // Clearing setupStarted first makes later executeTask calls answer SERVICE_DISCONNECTED
        // instead of reaching the executor being shut down.
        synchronized (lock) {
            setupStarted = false;
            user = null;
        }
        if (taskExecutor != null) {
            taskExecutor.shutdownNow();
            taskExecutor = null;
        }
        // Purchase results already posted to the UI thread are then dropped, since
        // notifyPurchasesUpdated checks the listener only when its runnable runs.
        purchasesListener = null;
        billingClient.dispose();
    }

    @Override
    public void setUserId(String userId) {
        synchronized (lock) {
            IapLog.d("GoogleIapService", "Set the user id: " + userId);
            final GoogleUser currentUser = this.user;
            final String currentUserId = currentUser != null ? currentUser.getUserId() : null;
            // TextUtils.equals treats two nulls as equal, so clearing an already-empty user or
            // repeating the same id returns early and does not rerun the per-user task.
            if (TextUtils.equals(currentUserId, userId)) {
                return;
            }
            // The old user is dropped before the new id is validated; if GoogleUser.create throws,
            // the service is left with no user rather than the previous one.
            this.user = null;
            if (!TextUtil.isEmpty(userId)) {
                try {
                    this.user = GoogleUser.create(userId);
                } catch (IapException e) {
                    // The failure is reported with user still null, since the assignment above did
                    // not complete.
                    IapErrorReporter.create(billingClient).report("LOGIN", "LOGIN",
                            TextUtil.emptyStringIfNull(e.getMessage()), user, e);
                }
            }
            // Before setup only the field changes; startSetup picks the user up later.
            if (setupStarted && this.user != null) {
                runTaskForUser(this.user);
            }
        }
    }

    /**
     * Fires the factory's per-user task and ignores its result; both callers hold lock while
     * calling it.
     */
    private void runTaskForUser(GoogleUser user) {
        final IapTask<Void> task = IapTaskFactory.create(billingClient).forUser(user);
        executeTask(task, emptyCallback());
    }

    @Override
    public void queryProductDetails(Activity activity, final IapService.ProductDetailsResponseListener listener) {
        IapLog.i("GoogleIapService", "Query the product details.");

        // Reads user without the lock, so the task uses whichever user is current at the moment of
        // the call.
        final IapTask<Pair<List<IapProductDetails>, List<IapProduct>>> task = IapTaskFactory.create(billingClient)
                .productDetails(user);
        BiConsumer<IapResult, Pair<List<IapProductDetails>, List<IapProduct>>> callback = new BiConsumer<IapResult, Pair<List<IapProductDetails>, List<IapProduct>>>() {
            @Override
            public void accept(final IapResult result, final Pair<List<IapProductDetails>, List<IapProduct>> pair) {
                // The callback may arrive off the UI thread, or synchronously on the caller's
                // thread in the not-set-up case; either way the listener is always invoked on the
                // UI thread.
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null pair, as in the SERVICE_DISCONNECTED path, gives the listener
                        // null for both lists.
                        listener.onProductDetailsResponse(result, pair != null ? pair.first : null,
                                pair != null ? pair.second : null);
                    }
                });
            }
        };
        executeTask(task, callback);
    }

    @Override
    public void launchPurchaseFlow(Activity activity, IapPurchaseFlowParams params) {
        IapLog.d("GoogleIapService", "Launch the purchase flow: " + params);
        final IapTask<Void> task = IapTaskFactory.create(billingClient).purchase(activity, user, params);
        BiConsumer<IapResult, Void> callback = new BiConsumer<IapResult, Void>() {
            @Override
            public void accept(final IapResult result, final Void nothing) {
                // Only failures are reported here; a successful launch produces its purchases
                // later through onPurchasesUpdated. The failure is wrapped as a single
                // IapPurchaseResult so the app sees it on the same listener as real purchase
                // outcomes.
                if (result.isFailure()) {
                    final IapPurchaseResult purchaseResult = new IapPurchaseResult(result);
                    notifyPurchasesUpdated(Collections.singletonList(purchaseResult));
                }
            }
        };
        executeTask(task, callback);
    }

    @Override
    public void queryConsumablePurchases(Activity activity, final IapService.PurchasesResponseListener listener) {
        IapLog.i("GoogleIapService", "Query the consumable purchases.");
        final IapTask<List<IapPurchase>> task = IapTaskFactory.create(billingClient).consumablePurchases(user);
        BiConsumer<IapResult, List<IapPurchase>> callback = new BiConsumer<IapResult, List<IapPurchase>>() {
            @Override
            public void accept(final IapResult result, final List<IapPurchase> purchases) {
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPurchasesResponse(result, purchases);
                    }
                });
            }
        };
        executeTask(task, callback);
    }

    @Override
    public void queryActivatedPurchases(Activity activity, final IapService.PurchasesResponseListener listener) {
        IapLog.i("GoogleIapService", "Query the activated purchases.");
        final IapTask<List<IapPurchase>> task = IapTaskFactory.create(billingClient).activatedPurchases(user);
        BiConsumer<IapResult, List<IapPurchase>> callback = new BiConsumer<IapResult, List<IapPurchase>>() {
            @Override
            public void accept(final IapResult result, final List<IapPurchase> purchases) {
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPurchasesResponse(result, purchases);
                    }
                });
            }
        };
        executeTask(task, callback);
    }

    @Override
    public void querySubscriptionsStatus(Activity activity, boolean activatedOnly,
                                         final IapService.SubscriptionsStatusResponseListener listener) {
        IapLog.i("GoogleIapService", "Query the subscriptions status.");
        final IapTask<List<IapSubscriptionStatus>> task = IapTaskFactory.create(billingClient)
                .subscriptionsStatus(user, activatedOnly);
        BiConsumer<IapResult, List<IapSubscriptionStatus>> callback = new BiConsumer<IapResult, List<IapSubscriptionStatus>>() {
            @Override
            public void accept(final IapResult result, final List<IapSubscriptionStatus> subscriptionStatuses) {
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSubscriptionsStatusResponse(result, subscriptionStatuses);
                    }
                });
            }
        };
        executeTask(task, callback);
    }

    @Override
    public void onPurchasesUpdated(final IapResult result, final List<GoogleBillingClient.PurchaseInfo> purchases) {
        IapLog.d("GoogleIapService", "Purchases updated.\n"
                + "- code: " + result.getCode() + "\n"
                + "- message: " + result.getCode() + "\n"
                + "- purchases: " + purchases);

        // Conversion of the raw purchase info runs as a task, so it shares the executor and the
        // setup check with the app's own calls; before setup, the callback receives
        // SERVICE_DISCONNECTED and null.
        final IapTask<List<IapPurchaseResult>> task = IapTaskFactory.create(billingClient)
                .purchasesUpdated(user, result, purchases);
        BiConsumer<IapResult, List<IapPurchaseResult>> callback = new BiConsumer<IapResult, List<IapPurchaseResult>>() {
            @Override
            public void accept(final IapResult result, final List<IapPurchaseResult> purchaseResults) {
                // A null or empty list, including the not-set-up case, is not forwarded to the
                // app.
                if (purchaseResults != null && !purchaseResults.isEmpty()) {
                    notifyPurchasesUpdated(purchaseResults);
                }
            }
        };
        executeTask(task, callback);
    }

    private void notifyPurchasesUpdated(final List<IapPurchaseResult> purchaseResults) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked at run time on the UI thread because dispose may null the listener after
                // the runnable was posted.
                if (purchasesListener != null) {
                    purchasesListener.onPurchasesUpdated(purchaseResults);
                }
            }
        });
    }

    private <T> void executeTask(IapTask<T> task, BiConsumer<IapResult, T> callback) {
        final IapTaskExecutor executor = taskExecutor;
        // Example: a query before startSetup or after dispose calls the callback immediately on
        // the current thread with SERVICE_DISCONNECTED and a null value.
        if (!setupStarted || executor == null) {
            callback.accept(IapResults.SERVICE_DISCONNECTED, null);
            return;
        }
        executor.execute(task, callback);
    }

    /**
     * Used where only the task's own side effects matter; a new instance is returned on each call.
     */
    private static BiConsumer<IapResult, Void> emptyCallback() {
        return new BiConsumer<IapResult, Void>() {
            @Override
            public void accept(final IapResult result, final Void nothing) {
            }
        };
    }
}
