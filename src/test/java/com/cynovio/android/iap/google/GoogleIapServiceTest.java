/*
 * Runs GoogleIapService end to end under Robolectric against a local MobillStoreServer and
 * PlayStoreStandIn, checking that product details, purchases, consumption, acknowledgement and
 * subscription status agree between the store server and Play. Every service call answers
 * asynchronously, so callback arguments and purchase updates land on two blocking queues, and
 * await runs the main looper while polling them. Both main-thread posts and worker answers
 * therefore make progress. setUp must finish a successful startSetup and set a user id before any
 * test calls the service, and tearDown disposes the service before it stops the server.
 */
package com.cynovio.android.iap.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PlayStoreStandIn;
import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseFlowParams;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapResults;
import com.cynovio.android.iap.IapSubscriptionStatus;
import com.cynovio.android.iap.mobill.MobillConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import standin.mobill.MobillStoreServer;

@RunWith(RobolectricTestRunner.class)
public class GoogleIapServiceTest {
    private MobillStoreServer store;
    private GoogleIapService service;
    private Activity activity;
    /**
     * Each element is one list that the service hands to the purchase-update listener given to
     * create; purchase() expects exactly one result in each list.
     */
    private final BlockingQueue<List<IapPurchaseResult>> updates = new LinkedBlockingQueue<>();
    /**
     * Callback arguments are packed in parameter order, so every lambda here puts the IapResult at
     * index 0 and the lists, or null, after it.
     */
    private final BlockingQueue<Object[]> answers = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        store = MobillStoreServer.start();
        // The forced URL points the Mobill client at the local server and must be set before
        // create, so that setup and verification reach it.
        MobillConfig.setForcedUrl(store.url());
        store.registerProduct("gem", "CONSUMABLE", "Gem");
        store.registerProduct("vip", "AUTO_RENEWABLE", "VIP");
        // PlayStoreStandIn is used through static calls, so reset drops details and purchases from
        // earlier tests, along with the consumed and acknowledged tokens that the tests count.
        PlayStoreStandIn.reset();
        // Prices are given in micro-units: 1990000 comes back as 1.99, as
        // productDetailsJoinStoreServerAndPlay asserts.
        PlayStoreStandIn.addSkuDetails("gem", BillingClient.SkuType.INAPP, 1990000L, "USD");
        PlayStoreStandIn.addSkuDetails("vip", BillingClient.SkuType.SUBS, 4990000L, "USD");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        service = GoogleIapService.create(RuntimeEnvironment.getApplication(), "app-key", updates::add, ServiceZone.REAL);
        // The setup answer is awaited before anything else, because the service answers
        // SERVICE_DISCONNECTED until setup has finished.
        service.startSetup(result -> answers.add(new Object[]{result}));
        IapResult setup = (IapResult) answer()[0];
        assertTrue(setup.toString(), setup.isSuccess());
        // A user id is required for purchases; failedFlowBecomesOneFailedResult shows that null
        // gives USER_NOT_SET.
        service.setUserId("u1");
    }

    @After
    public void tearDown() {
        service.dispose();
        store.stop();
    }

    @Test
    public void productDetailsJoinStoreServerAndPlay() {
        // "old" exists only on the store server, so it comes back in the third callback argument
        // as an unknown product, while the details list holds just gem and vip.
        store.registerProduct("old", "CONSUMABLE", "Not on Play");
        service.queryProductDetails(activity, (result, details, unknown) -> answers.add(new Object[]{result, details, unknown}));
        Object[] answer = answer();
        assertTrue(((IapResult) answer[0]).isSuccess());
        List<IapProductDetails> details = list(answer[1]);
        assertEquals(2, details.size());
        assertEquals("gem", details.get(0).getProductId());
        // 1990000 micros divided by 1,000,000 gives 1.99, and the delta is 0 because the float
        // must match exactly.
        assertEquals(1.99f, details.get(0).getPrice(), 0f);
        assertEquals("USD", details.get(0).getPriceCurrencyCode());
        assertEquals("old", ((IapProduct) list(answer[2]).get(0)).getProductId());
    }

    @Test
    public void paidConsumableIsVerifiedConsumedAndListed() {
        IapPurchase purchase = buyPaid("gem");
        assertEquals("u1", purchase.getUserId());
        // A consumable is consumed and not acknowledged, so exactly one token is in the consumed
        // list and none is in the acknowledged list.
        assertEquals(1, PlayStoreStandIn.getConsumedTokens().size());
        assertTrue(PlayStoreStandIn.getAcknowledgedTokens().isEmpty());

        service.queryConsumablePurchases(activity, (result, purchases) -> answers.add(new Object[]{result, purchases}));
        // The later query must return the same paymentSeq, which shows that the verified purchase
        // was stored for u1 on the server.
        assertEquals(purchase.getPaymentSeq(), ((IapPurchase) list(answer()[1]).get(0)).getPaymentSeq());
    }

    @Test
    public void paidSubscriptionIsAcknowledgedAndListed() {
        IapPurchase purchase = buyPaid("vip");
        // A subscription takes the opposite path to a consumable: it is acknowledged and never
        // consumed.
        assertEquals(1, PlayStoreStandIn.getAcknowledgedTokens().size());
        assertTrue(PlayStoreStandIn.getConsumedTokens().isEmpty());

        service.queryActivatedPurchases(activity, (result, purchases) -> answers.add(new Object[]{result, purchases}));
        assertEquals(purchase.getPaymentSeq(), ((IapPurchase) list(answer()[1]).get(0)).getPaymentSeq());
        service.querySubscriptionsStatus(activity, true, (result, statuses) -> answers.add(new Object[]{result, statuses}));
        // MobillStoreServer.ACTIVE is the status the server reports for a subscription that was
        // paid for and not changed since.
        IapSubscriptionStatus status = (IapSubscriptionStatus) list(answer()[1]).get(0);
        assertEquals("vip", status.getProductId());
        assertEquals(MobillStoreServer.ACTIVE, status.getSubscriptionStatus());
    }

    @Test
    public void unverifiedPurchaseStaysUnconsumedUntilTheUserTaskVerifiesIt() throws Exception {
        // A one-element array lets the lambda hand back the Play purchase, because a lambda cannot
        // assign a local variable.
        final Purchase[] paid = new Purchase[1];
        // The hook never marks the payment as paid, so server verification fails, the result is
        // SERVER_ERROR_CODE, and the token stays unconsumed.
        PlayStoreStandIn.setPurchase("gem", purchase -> paid[0] = purchase);
        IapPurchaseResult failed = purchase("gem");
        assertEquals(IapResults.SERVER_ERROR_CODE, failed.getResult().getCode());
        assertTrue(PlayStoreStandIn.getConsumedTokens().isEmpty());

        store.markPaid(paid[0].getAccountIdentifiers().getObfuscatedProfileId());
        // Another user's task leaves u1's purchase alone: not consumed, not listed for u2.
        service.setUserId("u2");
        // With u2 set, the query neither lists nor consumes u1's purchase, which the two
        // assertions below check.
        service.queryConsumablePurchases(activity, (result, purchases) -> answers.add(new Object[]{result, purchases}));
        assertTrue(list(answer()[1]).isEmpty());
        assertTrue(PlayStoreStandIn.getConsumedTokens().isEmpty());
        service.setUserId("u1");
        // No query is made for u1 here; the loop only waits up to 500 rounds of 10 ms, about 5 s,
        // idling the main looper each round, and stops as soon as a token appears.
        for (int i = 0; i < 500 && PlayStoreStandIn.getConsumedTokens().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(paid[0].getPurchaseToken(), PlayStoreStandIn.getConsumedTokens().get(0));
    }

    @Test
    public void failedFlowBecomesOneFailedResult() {
        // No purchase has been set on PlayStoreStandIn since reset, so the Play flow fails, giving
        // STORE_ERROR_CODE and no purchase.
        IapPurchaseResult unpaid = purchase("gem");
        assertEquals(IapResults.STORE_ERROR_CODE, unpaid.getResult().getCode());
        assertNull(unpaid.getPurchase());

        service.setUserId(null);
        // For a null user the flow still answers through the update listener, with exactly one
        // result.
        assertEquals(IapResults.USER_NOT_SET, purchase("gem").getResult());
        // An empty queue shows that neither failed flow sent a second update list.
        assertTrue(updates.isEmpty());
    }

    @Test
    public void callsBeforeSetupOrAfterDisposeAnswerServiceDisconnected() {
        // This second service is never set up, and its context is the activity instead of the
        // application.
        GoogleIapService notSetUp = GoogleIapService.create(activity, "app-key", updates::add, ServiceZone.REAL);
        notSetUp.queryActivatedPurchases(activity, (result, purchases) -> answers.add(new Object[]{result, purchases}));
        assertEquals(IapResults.SERVICE_DISCONNECTED, answer()[0]);

        // tearDown disposes this service again, so a second dispose must be harmless.
        service.dispose();
        service.queryProductDetails(activity, (result, details, unknown) -> answers.add(new Object[]{result, details, unknown}));
        Object[] answer = answer();
        assertEquals(IapResults.SERVICE_DISCONNECTED, answer[0]);
        assertNull(answer[1]);
        // After dispose, a launched flow sends nothing to the update listener, unlike the failures
        // above, which each send one result.
        service.launchPurchaseFlow(activity, IapPurchaseFlowParams.newBuilder().setProductId("gem").build());
        assertTrue(updates.isEmpty());
    }

    private IapPurchase buyPaid(String productId) {
        // The hook marks the payment as paid as soon as Play completes the purchase, so the
        // verification that follows succeeds.
        PlayStoreStandIn.setPurchase(productId, (Consumer<Purchase>) purchase ->
                store.markPaid(purchase.getAccountIdentifiers().getObfuscatedProfileId()));
        IapPurchaseResult result = purchase(productId);
        assertTrue(result.getResult().toString(), result.getResult().isSuccess());
        assertEquals(productId, result.getPurchase().getProductId());
        return result.getPurchase();
    }

    /** Launches a flow and returns the one result the app gets. */
    private IapPurchaseResult purchase(String productId) {
        // Exactly one update list with exactly one result must arrive; await fails after about 5 s
        // if nothing comes.
        service.launchPurchaseFlow(activity, IapPurchaseFlowParams.newBuilder().setProductId(productId).build());
        List<IapPurchaseResult> results = await(updates);
        assertEquals(1, results.size());
        return results.get(0);
    }

    private Object[] answer() {
        return await(answers);
    }

    /** Runs the main looper until a worker's answer arrives. */
    private static <T> T await(BlockingQueue<T> queue) {
        // Each round first runs the tasks posted to the main looper, then waits 10 ms on the
        // queue, so 500 rounds give up after roughly 5 s plus the time spent idling.
        try {
            for (int i = 0; i < 500; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                T value = queue.poll(10, TimeUnit.MILLISECONDS);
                if (value != null) {
                    return value;
                }
            }
        } catch (InterruptedException e) {
            // Interruption becomes an AssertionError, so callers need no checked exception.
            throw new AssertionError(e);
        }
        throw new AssertionError("No answer came.");
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> list(Object value) {
        // The cast is unchecked, so a wrong element type only shows up as a ClassCastException
        // when an element is used.
        return (List<T>) value;
    }
}
