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
    }

    private void logger() throws Exception {
        // The collector stand-in on a free localhost port; the forced URL points the logger at it.
        standin.LogCollector collector = new standin.LogCollector().start();
        try {
            com.cynovio.android.logger.api.LogApiConfig.setForcedUrl(collector.url());
            com.cynovio.android.logger.Logger logger = com.cynovio.android.logger.LoggerManager.getInstance()
                    .newLogger(org.robolectric.RuntimeEnvironment.getApplication(),
                            new com.cynovio.android.logger.LoggerConfiguration.Builder()
                                    .setAppKey("readme-app-key")
                                    .setServiceZone(com.cynovio.android.ServiceZone.ALPHA)
                                    .build());
            logger.setUserField("userId", "player-1");
            logger.info("GAME", "Game started", null);
            logger.warn("GAME", "Low memory", java.util.Collections.singletonMap("freeMb", 42));
            logger.error("PAYMENT", "Purchase failed", null);
            for (org.json.JSONObject entry : collector.awaitEntries(3, 10000)) {
                System.out.println("collector received: " + entry);
            }
        } finally {
            collector.stop();
        }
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
}
