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
        auth();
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

    private void auth() throws Exception {
        // The game-server stand-in on a free localhost port; the socket is given its address.
        standin.gameserver.GameServer gameServer = new standin.gameserver.GameServer();
        String address = gameServer.startAndGetAddress();
        gameServer.registerUser("user-1", "token-1");
        com.pridalio.android.gamebase.GamebaseWebSocket socket = new com.pridalio.android.gamebase.GamebaseWebSocket(address, 5000);
        try {
            java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
            socket.connect(e -> { System.out.println("connect: " + (e == null ? address : e)); done.countDown(); });
            done.await(10, java.util.concurrent.TimeUnit.SECONDS);
            kotlin.coroutines.CoroutineContext context = kotlin.coroutines.EmptyCoroutineContext.INSTANCE;
            Object ticket = kotlinx.coroutines.BuildersKt.runBlocking(context, (scope, c) -> com.pridalio.android.gamebase.auth.shortterm.ShortTermTicketIssuerKt.issueShortTermTicketForUser(socket,
                    new com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo("user-1", "token-1", "login"), c));
            System.out.println("ticket (ticket, error): " + ticket);
            com.pridalio.android.gamebase.auth.withdrawal.AuthWithdrawal withdrawal = new com.pridalio.android.gamebase.auth.withdrawal.AuthWithdrawal(
                    new com.pridalio.android.gamebase.RequestClient(socket), "client-id", "client-secret");
            com.pridalio.android.gamebase.base.util.Outcome<? extends com.pridalio.android.gamebase.base.GamebaseException, ? extends com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo> temporary =
                    kotlinx.coroutines.BuildersKt.runBlocking(context, (scope, c) -> withdrawal.requestTemporaryWithdrawal("user-1", "token-1", c));
            System.out.println("temporary withdrawal: " + temporary.fold(e -> "error " + e, info -> info));
            System.out.println("cancel (null = success): " + kotlinx.coroutines.BuildersKt.runBlocking(context, (scope, c) -> withdrawal.cancelTemporaryWithdrawal("user-1", "token-1", c)));
            System.out.println("logout (null = success): " + kotlinx.coroutines.BuildersKt.runBlocking(context, (scope, c) ->
                    new com.pridalio.android.gamebase.auth.logout.LogoutRequester(socket, "client-id", "client-secret").logoutSuspend("user-1", "token-1", c)));
        } finally {
            socket.close();
            gameServer.stop(1000);
        }
    }
}
