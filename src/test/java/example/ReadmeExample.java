package example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example: each part creates the real classes, points them at the stand-ins from
 * stubs/ that it starts on localhost, and prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {

    @Test
    public void run() throws Exception {
        logger();
        mobill();
        google();
    }

    private void logger() throws Exception {
    }

    private void mobill() throws Exception {
        standin.mobill.MobillStoreServer server = standin.mobill.MobillStoreServer.start();
        try {
            server.registerProduct("gem_100", "CONSUMABLE", "100 gems");
            com.cynovio.android.iap.mobill.MobillConfig.setForcedUrl(server.url());
            com.cynovio.android.iap.mobill.MobillClient client = new com.cynovio.android.iap.mobill.MobillClient.Builder()
                    .setAppKey("app-key").setStoreCode("GG").setPackageName("com.example.game").build();
            System.out.println(client.queryProductDetails(
                    new com.cynovio.android.iap.mobill.QueryProductDetailsParams.Builder().build()));
            com.cynovio.android.iap.mobill.MobillReservation reservation = client.reservePurchase(
                    new com.cynovio.android.iap.mobill.ReservationParams.Builder()
                            .setUserId("user-1").setProductId("gem_100").setPrice(0.99f).setPriceCurrencyCode("USD").build());
            System.out.println(reservation);
            try {
                client.verifyReservedPurchase(new com.cynovio.android.iap.mobill.ReservedVerificationParams.Builder()
                        .setPaymentSequence(reservation.getPaymentSequence())
                        .setAccessToken(reservation.getAccessToken()).setPurchaseToken("store-token-1").build());
            } catch (com.cynovio.android.iap.mobill.MobillException e) {
                System.out.println("Verification: " + e.getResult());
            }
        } finally {
            server.stop();
        }
    }

    private void google() throws Exception {
        standin.mobill.MobillStoreServer server = standin.mobill.MobillStoreServer.start();
        try {
            server.registerProduct("gem_100", "CONSUMABLE", "100 gems");
            com.android.billingclient.api.PlayStoreStandIn.addSkuDetails("gem_100", "inapp", "100 gems", 990000L, "USD");
            com.cynovio.android.iap.mobill.MobillConfig.setForcedUrl(server.url());
            java.util.concurrent.BlockingQueue<Object> answers = new java.util.concurrent.LinkedBlockingQueue<>();
            java.util.concurrent.Callable<Object> next = () -> { // runs the main looper until an answer comes
                for (int i = 0; i < 500 && answers.isEmpty(); i++) {
                    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                    Thread.sleep(10);
                }
                return answers.poll();
            };
            com.cynovio.android.iap.google.GoogleIapService service = com.cynovio.android.iap.google.GoogleIapService.create(
                    org.robolectric.RuntimeEnvironment.getApplication(), "app-key", answers::add, com.cynovio.android.ServiceZone.REAL);
            service.startSetup(answers::add);
            System.out.println("Setup: " + next.call());
            service.setUserId("user-1");
            android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
            service.queryProductDetails(activity, (result, details, notOnPlay) -> answers.add(result + "\n  " + details));
            System.out.println("Product details: " + next.call());
            service.launchPurchaseFlow(activity, com.cynovio.android.iap.IapPurchaseFlowParams.newBuilder().setProductId("gem_100").build());
            System.out.println("Purchase (Play answers unpaid): " + next.call());
            service.dispose();
        } finally {
            server.stop();
        }
    }
}
