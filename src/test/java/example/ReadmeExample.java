package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import com.cynovio.android.push.message.CynoVioPushMessage;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.push.PushConverterKt;
import com.pridalio.android.gamebase.push.fcm.PushFcm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * The README's example: each part creates the real classes, points them at the stand-ins from
 * stubs/ that it starts on localhost, and prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {

    @Test
    public void run() throws Exception {
        // Each part sets its own forced URL after starting its server, because the server of an
        // earlier part has already been stopped by then.
        logger();
        mobill();
        google();
        report();
        auth();
        ui();
        push();
    }

    private void logger() throws Exception {
        // The collector stand-in on a free localhost port; the forced URL points the logger at it.
        standin.LogCollector collector = new standin.LogCollector().start();
        try {
            // The URL is forced before newLogger, so the new logger sends to this collector.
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
            // Asks the collector for the three entries logged above, passing 10000 as the wait
            // limit, and prints each one.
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
            // The reservation carries the payment sequence and access token that the verification
            // below needs.
            com.cynovio.android.iap.mobill.MobillReservation reservation = client.reservePurchase(
                    new com.cynovio.android.iap.mobill.ReservationParams.Builder()
                            .setUserId("user-1").setProductId("gem_100").setPrice(0.99f).setPriceCurrencyCode("USD").build());
            System.out.println(reservation);
            // A failed verification throws MobillException; its result is printed and the run goes
            // on to the next part.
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

    private void push() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A received push message with extras, plus the game's own extra field, as the Gamebase PushMessage
        CynoVioPushMessage message = new CynoVioPushMessage("msg-1", "Gift", "A gift arrived", Map.of("stage", 3));
        System.out.println("PushMessage: " + PushConverterKt.toPushMessage(message, Map.of("source", "example")));

        // The app names the Firebase strings it must define in its manifest meta-data; here the test sets it
        Bundle metaData = new Bundle();
        // Same meta-data key and names as in PushFcmTest; validation passes only if both strings
        // are defined in the app's resources.
        metaData.putString("com.gamebase.sdk.push.firebase.resources_validate", "gcm_defaultSenderId,google_app_id");
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;
        GamebaseException error = PushFcm.INSTANCE.validate(context);
        System.out.println("FCM validation: " + (error == null ? "passed" : error));
    }

    private void google() throws Exception {
        standin.mobill.MobillStoreServer server = standin.mobill.MobillStoreServer.start();
        try {
            server.registerProduct("gem_100", "CONSUMABLE", "100 gems");
            com.android.billingclient.api.PlayStoreStandIn.addSkuDetails("gem_100", "inapp", 990000L, "USD");
            com.cynovio.android.iap.mobill.MobillConfig.setForcedUrl(server.url());
            // One queue receives every asynchronous answer: setup, product details and purchase
            // results.
            java.util.concurrent.BlockingQueue<Object> answers = new java.util.concurrent.LinkedBlockingQueue<>();
            // Idles the main looper up to 500 times with a 10 ms pause each, so it gives up after
            // roughly 5 seconds and then returns null if nothing arrived.
            java.util.concurrent.Callable<Object> next = () -> { // runs the main looper until an answer comes
                for (int i = 0; i < 500 && answers.isEmpty(); i++) {
                    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                    Thread.sleep(10);
                }
                return answers.poll();
            };
            com.cynovio.android.iap.google.GoogleIapService service = com.cynovio.android.iap.google.GoogleIapService.create(
                    org.robolectric.RuntimeEnvironment.getApplication(), "app-key", answers::add, com.cynovio.android.ServiceZone.REAL);
            // Setup's answer is taken before any other call, so each next.call() pairs with the
            // call made just before it.
            service.startSetup(answers::add);
            System.out.println("Setup: " + next.call());
            // The user id is set before the product query and the purchase that follow.
            service.setUserId("user-1");
            android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
            // Result and details are joined into one string, so a single queue entry holds both.
            service.queryProductDetails(activity, (result, details, notOnPlay) -> answers.add(result + "\n  " + details));
            System.out.println("Product details: " + next.call());
            service.launchPurchaseFlow(activity, com.cynovio.android.iap.IapPurchaseFlowParams.newBuilder().setProductId("gem_100").build());
            System.out.println("Purchase (Play answers unpaid): " + next.call());
            service.dispose();
        } finally {
            server.stop();
        }
    }

    private void ui() throws Exception {
        // Same flow as AppleIdAuthProviderTest, except that the screen class comes from
        // getLoginActivityClass.
        com.pridalio.android.gamebase.auth.WebViewAuthProvider provider =
                (com.pridalio.android.gamebase.auth.WebViewAuthProvider)
                        com.pridalio.android.gamebase.auth.appleid.AuthProviderFactory.create();
        String returnUrl = "https://game.example/appleid/return";
        provider.initialize(RuntimeEnvironment.getApplication(),
                new com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration(
                        "{\"launching\":{\"app\":{\"idP\":{\"appleid\":{\"serviceId\":\"example.sid\"}}}}}",
                        "https://signin.example/authorize", returnUrl));
        android.app.Activity caller = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        provider.login(caller, (code, error) -> System.out.println("ui: code=" + code + " error=" + error));
        // The started intent is taken from the caller's shadow and built into the login screen,
        // since Robolectric does not start it.
        com.pridalio.android.gamebase.auth.activity.MemberWebViewLoginActivity screen = org.robolectric.Robolectric
                .buildActivity(provider.getLoginActivityClass(), shadowOf(caller).getNextStartedActivity()).setup().get();
        System.out.println("ui: sign-in page " + shadowOf(screen.getWebView()).getLastLoadedUrl());
        // Robolectric's WebView loads nothing: play the page's redirect to the return address.
        shadowOf(screen.getWebView()).getWebViewClient()
                .shouldOverrideUrlLoading(screen.getWebView(), returnUrl + "?code=example-code");
    }

    private void report() throws Exception {
        // The collector stand-in again; the report's logger reaches it through the forced URL.
        standin.LogCollector collector = new standin.LogCollector().start();
        try {
            // Forced before the core creates the report, so the report's logger sends to this
            // collector.
            com.cynovio.android.logger.api.LogApiConfig.setForcedUrl(collector.url());
            // Initialise what the report needs (preferences, system info), then let the core create it.
            com.pridalio.android.gamebase.GamebaseCore core = com.pridalio.android.gamebase.GamebaseCore.getInstance();
            core.initialize(org.robolectric.RuntimeEnvironment.getApplication(),
                    new com.pridalio.android.gamebase.GamebaseConfiguration("readme-app", "1.0.0", "real", "GG", null));
            com.pridalio.android.gamebase.GamebaseInternalReport report = core.createInternalReport(
                    new com.pridalio.android.gamebase.launching.data.LaunchingStability(
                            "readme-report-key", 1, "DEBUG", true, false), null);
            // Two reports, a login and a logout, which is why two entries are awaited below.
            report.reportLogin("guest", null, null);
            report.reportLogout(null, null);
            for (org.json.JSONObject entry : collector.awaitEntries(2, 10000)) {
                System.out.println("collector received: " + entry);
            }
        } finally {
            collector.stop();
        }
    }

    private void auth() throws Exception {
        // The game-server stand-in on a free localhost port; the socket is given its address.
        standin.gameserver.GameServer gameServer = new standin.gameserver.GameServer();
        // The user is registered after the server starts and before the socket connects.
        String address = gameServer.startAndGetAddress();
        gameServer.registerUser("user-1", "token-1");
        com.pridalio.android.gamebase.GamebaseWebSocket socket = new com.pridalio.android.gamebase.GamebaseWebSocket(address, 5000);
        try {
            java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
            // The callback gets null on success and then prints the address; the latch lets this
            // thread wait up to ten seconds for it.
            socket.connect(e -> { System.out.println("connect: " + (e == null ? address : e)); done.countDown(); });
            done.await(10, java.util.concurrent.TimeUnit.SECONDS);
            // runBlocking with EmptyCoroutineContext blocks this thread until the suspend call
            // ends, and the lambda hands its continuation c straight to the Kotlin suspend
            // function.
            kotlin.coroutines.CoroutineContext context = kotlin.coroutines.EmptyCoroutineContext.INSTANCE;
            Object ticket = kotlinx.coroutines.BuildersKt.runBlocking(context, (scope, c) -> com.pridalio.android.gamebase.auth.shortterm.ShortTermTicketIssuerKt.issueShortTermTicketForUser(socket,
                    new com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo("user-1", "token-1", "login"), c));
            // Printed as a pair, the ticket first and the error second.
            System.out.println("ticket (ticket, error): " + ticket);
            // The withdrawal client sends its requests through a RequestClient that wraps the same
            // open socket.
            com.pridalio.android.gamebase.auth.withdrawal.AuthWithdrawal withdrawal = new com.pridalio.android.gamebase.auth.withdrawal.AuthWithdrawal(
                    new com.pridalio.android.gamebase.RequestClient(socket), "client-id", "client-secret");
            com.pridalio.android.gamebase.base.util.Outcome<? extends com.pridalio.android.gamebase.base.GamebaseException, ? extends com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo> temporary =
                    kotlinx.coroutines.BuildersKt.runBlocking(context, (scope, c) -> withdrawal.requestTemporaryWithdrawal("user-1", "token-1", c));
            // fold turns the error side into "error ..." and passes the info through, so one line
            // prints either case.
            System.out.println("temporary withdrawal: " + temporary.fold(e -> "error " + e, info -> info));
            System.out.println("cancel (null = success): " + kotlinx.coroutines.BuildersKt.runBlocking(context, (scope, c) -> withdrawal.cancelTemporaryWithdrawal("user-1", "token-1", c)));
            // The logout requester also uses the open socket and, like cancel, is printed as null
            // on success.
            System.out.println("logout (null = success): " + kotlinx.coroutines.BuildersKt.runBlocking(context, (scope, c) ->
                    new com.pridalio.android.gamebase.auth.logout.LogoutRequester(socket, "client-id", "client-secret").logoutSuspend("user-1", "token-1", c)));
        } finally {
            // The socket closes before the server stops, as in ShortTermTicketTest.
            socket.close();
            gameServer.stop(1000);
        }
    }
}
