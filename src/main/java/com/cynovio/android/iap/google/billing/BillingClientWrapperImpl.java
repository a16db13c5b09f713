/*
 * Wraps the Play Billing BillingClient so each operation first makes sure a connection exists,
 * reconnecting on demand, then forwards to the library. Blocking variants call their async variant
 * and park the worker thread on a BlockingResult until the library's listener fills it. startSetup
 * must run on the UI thread before other calls, since it builds the client. dispose ends the
 * connection and nulls the client, after which operations answer SERVICE_DISCONNECTED. Purchase
 * updates and launch failures are posted to purchasesUpdatedListener on the UI thread.
 */
package com.cynovio.android.iap.google.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.util.UiThreadHelper;
import com.cynovio.android.util.Validate;

import java.util.ArrayList;
import java.util.List;

class BillingClientWrapperImpl implements PurchasesUpdatedListener, BillingClientWrapper {
    private final Context context;
    /**
     * Null before startSetup and after dispose; each operation checks it and reports
     * SERVICE_DISCONNECTED when it is null.
     */
    private BillingClient billingClient;
    private PurchasesUpdatedListener purchasesUpdatedListener;

    @Override
    public String getVersion() {
        return "5.0.0";
    }

    BillingClientWrapperImpl(Context context, PurchasesUpdatedListener listener) {
        // Keeps the application context so the billing client does not hold on to a shorter-lived
        // Activity context.
        this.context = context.getApplicationContext();
        this.purchasesUpdatedListener = listener;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        IapLog.i("GoogleBillingClientImpl", "Purchase updated.");
        // An OK result with no purchases carries nothing for the app and is dropped; non-OK
        // results, such as a cancelled purchase, are forwarded even with no purchases.
        if (BillingResults.isOk(billingResult) && (purchases == null || purchases.isEmpty())) {
            return;
        }
        notifyPurchasesUpdated(billingResult, purchases);
    }

    @Override
    public void startSetup(final ResultCallback callback) {
        log("Starting setup.");
        Validate.runningOnUiThread();
        // Every setup builds a new client; connection work in ensureConnected always reads this
        // field, so later calls use the newest client.
        this.billingClient = createBillingClient();
        ensureConnected(new ClientSetupCallback() {
            @Override
            public void onResult(final BillingResult result) {
                // Posted so the caller always receives the setup result on the UI thread,
                // whichever thread the connection result arrived on.
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        });
    }

    @Override
    public void dispose() {
        log("Disposing the billing client.");
        Validate.runningOnUiThread();
        if (billingClient != null) {
            billingClient.endConnection();
        }
        billingClient = null;
    }

    @Override
    public void setPurchasesUpdatedListener(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    @Override
    public void launchBillingFlow(final Activity activity, final BillingFlowParams params) {
        ensureConnected(new ClientSetupCallback() {
            @Override
            public void onResult(BillingResult result) {
                // A failed connection is reported as a purchase update with no purchases, since
                // launching a flow has no return path of its own.
                if (BillingResults.isError(result)) {
                    notifyPurchasesUpdated(result, null);
                    return;
                }
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked here because dispose() may have run while the connection was
                        // being set up or while this task waited for the UI thread.
                        if (billingClient == null) {
                            notifyPurchasesUpdated(BillingErrors.SERVICE_DISCONNECTED, null);
                            return;
                        }
                        // The outcome of the flow arrives later in onPurchasesUpdated, the
                        // listener registered in createBillingClient.
                        billingClient.launchBillingFlow(activity, params);
                    }
                });
            }
        });
    }

    @Override
    public List<SkuDetails> querySkuDetails(SkuDetailsParams params) throws BillingException, InterruptedException {
        // Blocks the calling thread until the library answers, so it is refused on the UI thread.
        Validate.runningNotOnUiThread();
        final BlockingResult<List<SkuDetails>> blockingResult = new BlockingResult<>();
        querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                blockingResult.setResult(billingResult, skuDetailsList);
            }
        });
        // Waits with no time limit (the default BlockingResult timeout is 0) and throws
        // BillingException for a non-OK result; a null list after an OK result becomes NO_DATA.
        final List<SkuDetails> skuDetailsList = blockingResult.getResult();
        if (skuDetailsList == null) {
            throw new BillingException(BillingErrors.NO_DATA);
        }
        return skuDetailsList;
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        ensureConnected(new ClientSetupCallback() {
            @Override
            public void onResult(BillingResult result) {
                if (BillingResults.isError(result)) {
                    listener.onSkuDetailsResponse(result, null);
                    return;
                }
                // Rechecked because dispose can run between the start of the connection attempt
                // and this callback.
                if (billingClient == null) {
                    listener.onSkuDetailsResponse(BillingErrors.SERVICE_DISCONNECTED, null);
                    return;
                }
                billingClient.querySkuDetailsAsync(params, listener);
            }
        });
    }

    @Override
    public List<Purchase> queryPurchases(final String productType) throws BillingException, InterruptedException {
        Validate.runningNotOnUiThread();
        final BlockingResult<List<Purchase>> blockingResult = new BlockingResult<>();
        queryPurchasesAsync(productType, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                blockingResult.setResult(billingResult, purchases);
            }
        });
        final List<Purchase> purchases = blockingResult.getResult();
        // Error paths in queryPurchasesAsync pass an empty list, but getResult throws for those
        // first, so NO_DATA comes only from a null list with an OK result.
        if (purchases == null) {
            throw new BillingException(BillingErrors.NO_DATA);
        }
        return purchases;
    }

    public void queryPurchasesAsync(final String productType, final PurchasesResponseListener listener) {
        ensureConnected(new ClientSetupCallback() {
            @Override
            public void onResult(BillingResult result) {
                if (BillingResults.isError(result)) {
                    // Error paths pass an empty list rather than null, so async listeners can
                    // iterate without a null check.
                    listener.onQueryPurchasesResponse(result, new ArrayList<Purchase>());
                    return;
                }
                if (billingClient == null) {
                    listener.onQueryPurchasesResponse(BillingErrors.SERVICE_DISCONNECTED, new ArrayList<Purchase>());
                    return;
                }
                final QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                        .setProductType(productType)
                        .build();
                billingClient.queryPurchasesAsync(params, listener);
            }
        });
    }

    @Override
    public void consume(final ConsumeParams params) throws BillingException, InterruptedException {
        Validate.runningNotOnUiThread();
        // Only success or failure matters: the value stays null, and getResult is called just to
        // wait and to throw on error.
        final BlockingResult<Object> blockingResult = new BlockingResult<>();
        consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                blockingResult.setResult(billingResult, null);
            }
        });
        blockingResult.getResult();
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        ensureConnected(new ClientSetupCallback() {
            @Override
            public void onResult(BillingResult result) {
                if (BillingResults.isError(result)) {
                    // The token from params is echoed back so the listener can match the answer to
                    // its purchase even though nothing was sent to the library.
                    listener.onConsumeResponse(result, params.getPurchaseToken());
                    return;
                }
                if (billingClient == null) {
                    listener.onConsumeResponse(BillingErrors.SERVICE_DISCONNECTED, params.getPurchaseToken());
                    return;
                }
                billingClient.consumeAsync(params, listener);
            }
        });
    }

    @Override
    public void acknowledgePurchase(final AcknowledgePurchaseParams params) throws BillingException, InterruptedException {
        Validate.runningNotOnUiThread();
        final BlockingResult<Object> blockingResult = new BlockingResult<>();
        acknowledgePurchaseAsync(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                blockingResult.setResult(billingResult, null);
            }
        });
        blockingResult.getResult();
    }

    public void acknowledgePurchaseAsync(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        ensureConnected(new ClientSetupCallback() {
            @Override
            public void onResult(BillingResult result) {
                if (BillingResults.isError(result)) {
                    listener.onAcknowledgePurchaseResponse(result);
                    return;
                }
                if (billingClient == null) {
                    listener.onAcknowledgePurchaseResponse(BillingErrors.SERVICE_DISCONNECTED);
                    return;
                }
                billingClient.acknowledgePurchase(params, listener);
            }
        });
    }

    /**
     * The callback gets one result: a disconnect before setup finishes ends the call with
     * SERVICE_DISCONNECTED. Later disconnects are ignored; the next call reconnects when the client
     * reports DISCONNECTED.
     */
    private void ensureConnected(final ClientSetupCallback callback) {
        log("Start service connection.");
        connect(new BillingClientStateListener() {
            private boolean finished;

            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (!finished) {
                    finished = true;
                    callback.onResult(result);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                if (!finished) {
                    finished = true;
                    callback.onResult(BillingErrors.SERVICE_DISCONNECTED);
                }
            }
        });
    }

    /**
     * Dispatches on the client's connection state. CONNECTED answers OK at once on the current
     * thread. CONNECTING polls again after 10 ms on the UI thread until the state changes.
     * DISCONNECTED starts a connection and forwards its outcome. CLOSED, the state after
     * endConnection, and unknown states throw IllegalStateException.
     */
    void connect(final BillingClientStateListener listener) {
        if (billingClient == null) {
            // Before startSetup or after dispose, SERVICE_DISCONNECTED goes through the
            // setup-finished path, so ensureConnected passes it on as its single result.
            listener.onBillingSetupFinished(BillingErrors.SERVICE_DISCONNECTED);
            return;
        }

        final int connectionState = billingClient.getConnectionState();
        log("Current connection state: " + connectionStateName(connectionState));
        switch (connectionState) {
            case BillingClient.ConnectionState.CLOSED:
                throw new IllegalStateException("Invalid connection state.");
            case BillingClient.ConnectionState.CONNECTED:
                log("Billing service is already connected.");
                listener.onBillingSetupFinished(BillingErrors.OK);
                break;
            case BillingClient.ConnectionState.CONNECTING:
                log("Billing service is connecting.");
                // Check the connection state again shortly.
                runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connect(listener);
                    }
                }, 10L);
                break;
            case BillingClient.ConnectionState.DISCONNECTED:
                log("Try connecting to a billing service.");
                // One startConnection per call that finds DISCONNECTED; calls arriving while it
                // runs see CONNECTING and poll.
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult result) {
                        log("Billing setup is finished. Response code: " + result.getResponseCode());
                        if (BillingResults.isOk(result)) {
                            log("Billing service connection succeeded.");
                        } else {
                            log("Billing service connection failed.");
                        }
                        listener.onBillingSetupFinished(result);
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        log("Billing service has been disconnected.");
                        listener.onBillingServiceDisconnected();
                    }
                });
                break;
            default:
                throw new IllegalStateException("Invalid connection state.");
        }
    }

    /**
     * Only feeds the connection-state log message; it throws for the same unknown states that
     * connect rejects.
     */
    private String connectionStateName(int state) {
        switch (state) {
            case BillingClient.ConnectionState.CLOSED:
                return "CLOSED";
            case BillingClient.ConnectionState.CONNECTED:
                return "CONNECTED";
            case BillingClient.ConnectionState.CONNECTING:
                return "CONNECTING";
            case BillingClient.ConnectionState.DISCONNECTED:
                return "DISCONNECTED";
            default:
                throw new IllegalStateException("Invalid connection state.");
        }
    }

    BillingClient createBillingClient() {
        Validate.runningOnUiThread();
        // Registers this wrapper as the library's purchase listener, which routes every update
        // through onPurchasesUpdated above.
        return BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(this)
                .build();
    }

    private void notifyPurchasesUpdated(final BillingResult result, final List<Purchase> purchases) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Read on the UI thread when the runnable runs, so a listener swapped or cleared
                // after posting is the one that counts.
                if (purchasesUpdatedListener != null) {
                    purchasesUpdatedListener.onPurchasesUpdated(result, purchases);
                }
            }
        });
    }

    void runDelayed(final Runnable runnable, long delayMs) {
        // Connection polling in connect runs on the UI thread through this.
        UiThreadHelper.runOnUiThreadDelayed(runnable, delayMs);
    }

    private static void log(String message) {
        // Intentionally a no-op.
    }

    private interface ClientSetupCallback {
        void onResult(BillingResult result);
    }
}
