/*
 * Tests BillingClientWrapperImpl over the Robolectric-run BillingClient: how connect answers in
 * each connection state, how BlockingResult turns a result into a value or a BillingException, and
 * how dispose and disconnects end pending work with SERVICE_DISCONNECTED. Two tests override
 * createBillingClient, one to capture the real client so it can be checked and ended, the other to
 * supply a client that always disconnects. The shared results list keeps, in arrival order, each
 * BillingResult handed to the setup listener, the purchase listener or startSetup's callback.
 */
package com.cynovio.android.iap.google.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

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
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BillingClientWrapperImplTest {
    /**
     * This is set by the overriding createBillingClient, so the test can read the connection state
     * and end the connection itself.
     */
    private BillingClient client;
    private final List<BillingResult> results = new ArrayList<>();
    /**
     * Only setup results are recorded; disconnect events are ignored because no test asserts on
     * them.
     */
    private final BillingClientStateListener listener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult result) {
            results.add(result);
        }

        @Override
        public void onBillingServiceDisconnected() {
        }
    };

    @Test
    public void connectActsOnEachConnectionState() {
        // The second constructor argument is the purchase listener, which takes (result,
        // purchases) as shown further down; it is null here because no flow is launched.
        BillingClientWrapperImpl wrapper = new BillingClientWrapperImpl(RuntimeEnvironment.getApplication(), null) {
            @Override
            BillingClient createBillingClient() {
                client = super.createBillingClient();
                return client;
            }
        };
        wrapper.connect(listener);
        // Before startSetup, connect answers SERVICE_DISCONNECTED right away, with no looper
        // idling in between.
        assertSame(BillingErrors.SERVICE_DISCONNECTED, results.remove(0));

        wrapper.startSetup(result -> results.add(result));
        assertEquals(BillingClient.ConnectionState.CONNECTING, client.getConnectionState());
        // A connect made while the client is CONNECTING waits for setup to finish instead of
        // answering at once.
        wrapper.connect(listener);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Idling 50 ms finishes setup, and both startSetup's callback and the waiting listener
        // receive OK, which gives two results.
        assertEquals(2, results.size());
        assertTrue(BillingResults.isOk(results.get(0)) && BillingResults.isOk(results.get(1)));

        results.clear();
        wrapper.connect(listener);
        // Once connected, connect answers immediately with the shared OK result.
        assertSame(BillingErrors.OK, results.get(0));

        // After endConnection the client is CLOSED, and the wrapper throws IllegalStateException
        // instead of reconnecting it.
        client.endConnection();
        try {
            wrapper.connect(listener);
            fail("a CLOSED client must not be used");
        } catch (IllegalStateException expected) {
        }
        wrapper.dispose();
        wrapper.connect(listener);
        // Index 1 is checked because the OK from the connected call is still at index 0.
        assertSame(BillingErrors.SERVICE_DISCONNECTED, results.get(1));
    }

    @Test
    public void blockingResultTurnsAnErrorIntoBillingException() throws Exception {
        BlockingResult<String> ok = new BlockingResult<>();
        // An OK result returns the stored value unchanged.
        ok.setResult(BillingErrors.OK, "value");
        assertEquals("value", ok.getResult());

        BillingResult error = BillingResults.createResult(BillingClient.BillingResponseCode.ERROR, "failed");
        BlockingResult<String> failed = new BlockingResult<>();
        failed.setResult(error, null);
        try {
            failed.getResult();
            fail("an error result must throw");
        } catch (BillingException e) {
            // The exception carries the very same BillingResult object that was stored.
            assertSame(error, e.getBillingResult());
        }
        try {
            // With no result ever set, getResult throws with NO_RESULT instead of returning null.
            new BlockingResult<String>(1).getResult();
            fail("no result must throw");
        } catch (BillingException e) {
            assertSame(BillingErrors.NO_RESULT, e.getBillingResult());
        }
    }

    @Test
    public void disposeBeforeThePostedLaunchRunsGivesServiceDisconnected() throws Exception {
        BillingClientWrapperImpl wrapper = new BillingClientWrapperImpl(RuntimeEnvironment.getApplication(),
                (result, purchases) -> results.add(result));
        wrapper.startSetup(result -> { });
        shadowOf(Looper.getMainLooper()).idle();
        // The launch comes from another thread; join returns while the launch is still posted to
        // the main looper, so dispose runs before it.
        Thread worker = new Thread(() -> wrapper.launchBillingFlow(null, null));
        worker.start();
        worker.join();
        wrapper.dispose();
        // Idling now runs the posted launch after dispose, and it must give exactly one
        // SERVICE_DISCONNECTED to the purchase listener.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertSame(BillingErrors.SERVICE_DISCONNECTED, results.get(0));
    }

    @Test
    public void disconnectWhileConnectingEndsTheBlockingQuery() throws Exception {
        BillingClientWrapperImpl wrapper = new BillingClientWrapperImpl(RuntimeEnvironment.getApplication(), null) {
            @Override
            BillingClient createBillingClient() {
                return new DisconnectingClient();
            }
        };
        wrapper.startSetup(result -> { });
        // queryPurchases blocks, so it runs on a worker thread, and the test waits on the
        // FutureTask.
        FutureTask<List<Purchase>> query = new FutureTask<>(() -> wrapper.queryPurchases(BillingClient.SkuType.INAPP));
        Thread worker = new Thread(query);
        // As a daemon, a query that never returns cannot keep the test JVM alive.
        worker.setDaemon(true);
        worker.start();
        try {
            // The 10 s cap turns a hang into a failure; a thrown BillingException comes back
            // wrapped in ExecutionException.
            query.get(10, TimeUnit.SECONDS);
            fail("a disconnected service must not answer with purchases");
        } catch (ExecutionException e) {
            assertSame(BillingErrors.SERVICE_DISCONNECTED, ((BillingException) e.getCause()).getBillingResult());
        }
    }

    /** A billing service that drops every connection before its setup finishes. */
    private static class DisconnectingClient extends BillingClient {
        public int getConnectionState() { return ConnectionState.DISCONNECTED; }
        /**
         * The listener is told of the disconnect inside startConnection itself, before any setup
         * result could arrive.
         */
        public void startConnection(BillingClientStateListener listener) { listener.onBillingServiceDisconnected(); }
        public void endConnection() { }
        /**
         * Every call other than connecting throws AssertionError, so any attempt to use this
         * client beyond connecting fails the test.
         */
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) { throw new AssertionError(); }
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) { throw new AssertionError(); }
        public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) { throw new AssertionError(); }
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) { throw new AssertionError(); }
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) { throw new AssertionError(); }
    }
}
