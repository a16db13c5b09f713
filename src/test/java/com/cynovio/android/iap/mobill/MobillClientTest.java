/*
 * Tests MobillClient against a local MobillStoreServer: validation in the builders, product
 * details, the reserved and unreserved verification paths, status changes, how the server address
 * is chosen, and how a response decides success. setUp registers one consumable and one
 * auto-renewable product and forces the client's URL to the server; the one test that clears the
 * forced URL restores it in finally. Server failures reach the caller as MobillException, whose
 * result code is the server's own code.
 */
package com.cynovio.android.iap.mobill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cynovio.android.ServiceZone;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.mobill.MobillStoreServer;

@RunWith(RobolectricTestRunner.class)
public class MobillClientTest {
    private MobillStoreServer server;
    private MobillClient client;

    @Before
    public void setUp() throws Exception {
        server = MobillStoreServer.start();
        server.registerProduct("gem", "CONSUMABLE", "Gem pack");
        server.registerProduct("sub", "AUTO_RENEWABLE", "Monthly pass");
        MobillConfig.setForcedUrl(server.url());
        // The ALPHA zone matters only in accelerationDomainAndForcedUrlChooseTheAddress, where it
        // decides the address used once the forced URL is cleared.
        client = new MobillClient.Builder().setAppKey("key").setStoreCode("GG")
                .setPackageName("com.example.game").setServiceZone(ServiceZone.ALPHA).build();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void builderChecksEachValueAndKeepsThem() {
        // Each builder leaves out or empties one required value, and the message names the value
        // that is missing.
        assertBuildFails(new MobillClient.Builder().setStoreCode("GG").setPackageName("p"),
                "App key cannot be null or empty.");
        assertBuildFails(new MobillClient.Builder().setAppKey("key").setStoreCode("").setPackageName("p"),
                "Store code cannot be null or empty.");
        assertBuildFails(new MobillClient.Builder().setAppKey("key").setStoreCode("GG"),
                "Package name cannot be null or empty.");
        assertEquals("key", client.getAppKey());
        assertEquals("GG", client.getStoreCode());
        assertEquals(ServiceZone.ALPHA, client.getServiceZone());
    }

    @Test
    public void productDetailsAreTheRegisteredProducts() throws Exception {
        // Default params return every registered product, in the order they were registered.
        List<MobillProductDetails> products = client.queryProductDetails(new QueryProductDetailsParams.Builder().build());
        assertEquals(2, products.size());
        assertEquals("gem", products.get(0).getId());
        assertEquals("CONSUMABLE", products.get(0).getType());
        assertEquals("Gem pack", products.get(0).getTitle());
        assertTrue(products.get(0).isActivated());
    }

    @Test
    public void reservedPurchaseIsUnpaidUntilPaidThenListedUntilConsumed() throws Exception {
        // The reservation supplies the payment sequence and access token that reserved
        // verification needs.
        MobillReservation reservation = client.reservePurchase(new ReservationParams.Builder()
                .setUserId("u1").setProductId("gem").setPrice(4.99f).setPriceCurrencyCode("USD").build());
        assertEquals("gem", reservation.getProductId());
        ReservedVerificationParams verify = new ReservedVerificationParams.Builder()
                .setPaymentSequence(reservation.getPaymentSequence())
                .setAccessToken(reservation.getAccessToken()).setPurchaseToken("t1").build();
        try {
            client.verifyReservedPurchase(verify);
            fail();
        } catch (MobillException e) {
            // Until the payment is marked as paid, the server refuses verification with its UNPAID
            // code.
            assertEquals(MobillStoreServer.UNPAID, e.getResult().getCode());
        }

        // On the reserved path, markPaid is keyed by the payment sequence.
        server.markPaid(reservation.getPaymentSequence());
        MobillPurchase purchase = client.verifyReservedPurchase(verify);
        assertEquals("u1", purchase.getUserId());
        assertEquals("GG", purchase.getStoreCode());
        // The delta is 0, so 4.99f must come back exactly as it was reserved.
        assertEquals(4.99f, purchase.getPrice(), 0f);
        // The stand-in keeps the price the reservation carried.
        assertTrue(purchase.toString(), purchase.toString().contains("\"price\":4.99,"));
        QueryConsumablePurchasesParams query = new QueryConsumablePurchasesParams.Builder().setUserId("u1").build();
        // The verified purchase is listed as consumable for u1 and compares equal to the purchase
        // returned by verification.
        assertEquals(Collections.singletonList(purchase), client.queryConsumablePurchases(query));

        client.changePurchaseStatus(ChangeStatusParams.newBuilder()
                .setAccessToken(purchase.getAccessToken()).setPurchaseStatus("CONSUMED").build());
        // CONSUMED takes the purchase out of the consumable list.
        assertTrue(client.queryConsumablePurchases(query).isEmpty());
    }

    @Test
    public void unreservedSubscriptionIsActivatedAndHasAStatus() throws Exception {
        // The unreserved path has no reservation, so the user, product and purchase token are sent
        // directly.
        UnreservedVerificationParams verify = new UnreservedVerificationParams.Builder()
                .setUserId("u2").setProductId("sub").setPurchaseToken("t2").build();
        try {
            client.verifyUnreservedPurchase(verify);
            fail();
        } catch (MobillException e) {
            assertEquals(MobillStoreServer.UNPAID, e.getResult().getCode());
        }
        // On the unreserved path, markPaid is keyed by the purchase token t2.
        server.markPaid("t2");
        MobillPurchase purchase = client.verifyUnreservedPurchase(verify);
        assertEquals("sub", purchase.getProductId());
        assertEquals(Collections.singletonList(purchase), client.queryActivatedPurchases(
                new QueryActivatedPurchasesParams.Builder().setUserId("u2").build()));

        client.changePurchaseStatus(ChangeStatusParams.newBuilder()
                .setAccessToken(purchase.getAccessToken()).setPurchaseStatus("CANCELED").build());
        QuerySubscriptionsStatusParams.Builder status = new QuerySubscriptionsStatusParams.Builder().setUserId("u2");
        // With activatedOnly not set, the canceled subscription is still listed, with the status
        // CANCELED.
        List<MobillSubscriptionStatus> all = client.querySubscriptionsStatus(status.build());
        assertEquals(1, all.size());
        assertEquals("CANCELED", all.get(0).getSubscriptionStatus());
        // activatedOnly set to true leaves out the canceled subscription, so the list is empty.
        assertTrue(client.querySubscriptionsStatus(status.setActivatedOnly(true).build()).isEmpty());
    }

    @Test
    public void accelerationDomainAndForcedUrlChooseTheAddress() throws Exception {
        QueryProductDetailsParams params = new QueryProductDetailsParams.Builder().build();
        client.setEnabledAccelerationDomain(true);
        // With acceleration on and the forced URL still set, requests still reach the local
        // server, so the forced URL comes before the acceleration domain.
        assertEquals(2, client.queryProductDetails(params).size());

        // Once the forced URL is cleared, the zone and the acceleration flag choose the address;
        // these .invalid hosts never resolve, so the failure message shows which address was used.
        MobillConfig.setForcedUrl(null);
        try {
            assertRequestFailsAt("https://alpha-accel.store-server.invalid/", params);
            client.setEnabledAccelerationDomain(false);
            assertRequestFailsAt("https://alpha.store-server.invalid/", params);
        } finally {
            // Restoring the forced URL in finally keeps the rest of the run pointed at the local
            // server even if an assertion fails.
            MobillConfig.setForcedUrl(server.url());
        }
    }

    @Test
    public void serverFailureCarriesTheServersCode() {
        try {
            // The unknown product "none" makes the server answer PRODUCT_NOT_FOUND, and the
            // exception message includes the product id.
            client.reservePurchase(new ReservationParams.Builder().setUserId("u1").setProductId("none").build());
            fail();
        } catch (MobillException e) {
            assertEquals(MobillStoreServer.PRODUCT_NOT_FOUND, e.getResult().getCode());
            assertTrue(e.getMessage().contains("none"));
        }
    }

    @Test
    public void successNeedsCodeZeroAndIsSuccessful() throws Exception {
        // Success needs both resultCode 0 and isSuccessful true; a missing isSuccessful counts as
        // failure, and code 5 fails even with isSuccessful true.
        assertTrue(new MobillResponse("{header:{resultCode:0,isSuccessful:true}}").isSuccessful());
        assertTrue(new MobillResponse("{header:{resultCode:0,isSuccessful:false}}").isFailure());
        assertTrue(new MobillResponse("{header:{resultCode:0}}").isFailure());
        assertTrue(new MobillResponse("{header:{resultCode:5,isSuccessful:true}}").isFailure());
    }

    @Test
    public void paramsBuildersRejectMissingValues() {
        // Each params builder lacks or empties one required value, and the message names it; an
        // empty string is rejected just like null.
        assertBuildFails(() -> new ReservationParams.Builder().setUserId("u").build(),
                "Product ID cannot be null or empty.");
        assertBuildFails(() -> new ReservedVerificationParams.Builder().setPaymentSequence("1")
                .setPurchaseToken("t").build(), "Access token cannot be null or empty.");
        assertBuildFails(() -> new UnreservedVerificationParams.Builder().setUserId("u")
                .setProductId("p").build(), "Purchase token cannot be null or empty.");
        assertBuildFails(() -> new QueryConsumablePurchasesParams.Builder().build(),
                "User ID cannot be null or empty.");
        assertBuildFails(() -> new QuerySubscriptionsStatusParams.Builder().setUserId("").build(),
                "User ID cannot be null or empty.");
    }

    @Test
    public void extrasLeaveOutKnownKeys() throws Exception {
        MobillReservation reservation = new MobillReservation(new JSONObject(
                "{productId:'p',marketId:'GG',appId:'a',paymentSeq:'1',accessToken:'t',region:{code:'KR'}}"));
        assertEquals(Collections.singletonMap("region", Collections.singletonMap("code", "KR")),
                reservation.getExtras());
        // When every key is read into a field, getExtras returns null, not an empty map.
        assertNull(new MobillProductDetails(new JSONObject(
                "{productId:'p',productSeq:'1',productType:'CONSUMABLE',productName:'n',usingStatus:'USE'}"))
                .getExtras());
        assertEquals(Collections.singletonMap("note", "x"), new MobillSubscriptionStatus(
                new JSONObject("{userId:'u',referenceStatus:'ACTIVE',note:'x'}")).getExtras());
    }

    private void assertRequestFailsAt(String address, QueryProductDetailsParams params) {
        try {
            client.queryProductDetails(params);
            fail();
        } catch (MobillException e) {
            // Code 1 is what the client reports when a request cannot reach the server, and the
            // message includes the address it tried.
            assertEquals(1, e.getResult().getCode());
            assertTrue(e.getMessage(), e.getMessage().contains(address));
        }
    }

    private static void assertBuildFails(MobillClient.Builder builder, String message) {
        assertBuildFails(builder::build, message);
    }

    /**
     * Only IllegalArgumentException counts as the expected failure; any other exception propagates
     * and fails the test.
     */
    private static void assertBuildFails(Runnable build, String message) {
        try {
            build.run();
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
