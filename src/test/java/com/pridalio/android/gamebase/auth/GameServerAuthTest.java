/*
 * Tests logout and withdrawal requests sent over a websocket to a local game server, in both
 * callback and suspend forms. Setup starts the server, registers one user with its token, opens a
 * socket with a 5000 timeout and builds an AuthWithdrawal over a RequestClient on it. Suspend
 * calls are run to completion through the blocking `await` helper, where a null result means
 * success. The tests check that server error codes and connection failures reach the caller and
 * that a callback runs only once.
 */
package com.pridalio.android.gamebase.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.RequestClient;
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo;
import com.pridalio.android.gamebase.auth.logout.LogoutRequester;
import com.pridalio.android.gamebase.auth.request.LogoutRequest;
import com.pridalio.android.gamebase.auth.withdrawal.AuthWithdrawal;
import com.pridalio.android.gamebase.base.GamebaseException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import standin.gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class GameServerAuthTest {
    /**
     * Only this user and token are registered with the server, so any other token is unknown to
     * it.
     */
    static final String USER = "user-1";
    static final String TOKEN = "token-1";

    private final GameServer server = new GameServer();
    private String address;
    private GamebaseWebSocket socket;
    private AuthWithdrawal withdrawal;

    /** Runs a suspend function to its end on this thread. */
    static <T> T await(Function2<CoroutineScope, Continuation<? super T>, Object> block) throws InterruptedException {
        // runBlocking with an empty context runs the block on the calling thread and returns the
        // suspend function's result, which lets Java call Kotlin suspend functions.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, block);
    }

    @Before
    public void setUp() throws Exception {
        // The server must be started before its address is used, and the user registered before
        // any request.
        address = server.startAndGetAddress();
        server.registerUser(USER, TOKEN);
        socket = new GamebaseWebSocket(address, 5000);
        withdrawal = new AuthWithdrawal(new RequestClient(socket), "client", "secret");
    }

    @After
    public void tearDown() throws Exception {
        socket.close();
        server.stop(1000);
    }

    /**
     * A requester is built per call so tests can pass a socket other than the shared one; the
     * result is null on success, otherwise the error.
     */
    private static GamebaseException logout(GamebaseWebSocket socket, String token) throws InterruptedException {
        LogoutRequester requester = new LogoutRequester(socket, "client", "secret");
        return await((scope, c) -> requester.logoutSuspend(USER, token, c));
    }

    @Test
    public void logoutCallsBackWithSuccess() throws Exception {
        List<GamebaseException> results = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch done = new CountDownLatch(1);
        new LogoutRequester(socket, "client", "secret").logout(USER, TOKEN, e -> {
            results.add(e);
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // A list holding one null shows the callback ran once, with no error.
        assertEquals(Collections.singletonList(null), results);
    }

    @Test
    public void withdrawEndsTheLogin() throws Exception {
        assertNull(await((scope, c) -> withdrawal.withdraw(USER, TOKEN, c)));
        // After a successful withdrawal the token is no longer known, so logging out with it gets
        // UNKNOWN_TOKEN.
        assertEquals(GameServer.UNKNOWN_TOKEN, logout(socket, TOKEN).getCode());
    }

    @Test
    public void temporaryWithdrawalGivesItsInfoAndIsCancelled() throws Exception {
        Object[] result = new Object[2];
        CountDownLatch requested = new CountDownLatch(1);
        withdrawal.requestTemporaryWithdrawal(USER, TOKEN, (TemporaryWithdrawalInfo info, GamebaseException e) -> {
            result[0] = info;
            result[1] = e;
            requested.countDown();
        });
        assertTrue(requested.await(10, TimeUnit.SECONDS));
        assertNull(result[1]);
        // The grace period ends after the current time in milliseconds.
        assertTrue(((TemporaryWithdrawalInfo) result[0]).getGracePeriodDate() > System.currentTimeMillis());

        CountDownLatch cancelled = new CountDownLatch(1);
        // A non-null value is put here first, so the null check below proves the cancel callback
        // ran with no error.
        result[1] = "not called";
        withdrawal.cancelTemporaryWithdrawal(USER, TOKEN, e -> {
            result[1] = e;
            cancelled.countDown();
        });
        assertTrue(cancelled.await(10, TimeUnit.SECONDS));
        assertNull(result[1]);
        // Nothing is left to cancel.
        GamebaseException again = await((scope, c) -> withdrawal.cancelTemporaryWithdrawal(USER, TOKEN, c));
        // The second cancel finds no pending withdrawal and gets NOT_FOUND.
        assertEquals(GameServer.NOT_FOUND, again.getCode());

        // An unknown token gets no info and the server's error.
        CountDownLatch refused = new CountDownLatch(1);
        withdrawal.requestTemporaryWithdrawal(USER, "not-a-token", (TemporaryWithdrawalInfo info, GamebaseException e) -> {
            result[0] = info;
            result[1] = e;
            refused.countDown();
        });
        assertTrue(refused.await(10, TimeUnit.SECONDS));
        assertNull(result[0]);
        assertEquals(GameServer.UNKNOWN_TOKEN, ((GamebaseException) result[1]).getCode());
    }

    @Test
    public void unknownTokenGetsTheServersErrorWithItsCode() throws Exception {
        GamebaseException error = logout(socket, "not-a-token");
        assertEquals(GameServer.UNKNOWN_TOKEN, error.getCode());
        assertTrue(error.getMessage().contains("unknown access token"));
    }

    @Test
    public void refusedConnectionIsAnError() throws Exception {
        int port;
        // Binding port 0 yields a free port, and closing the socket leaves nothing listening
        // there, so the connection is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        GamebaseWebSocket closed = new GamebaseWebSocket("ws://127.0.0.1:" + port, 5000);
        assertEquals(GamebaseWebSocket.ERROR_CONNECTION, logout(closed, TOKEN).getCode());
    }

    @Test
    public void callbackRunsOnceThoughCloseAndTimeoutFollow() throws Exception {
        // A 300 timeout means the answer and the timeout can race.
        GamebaseWebSocket shortTimeout = new GamebaseWebSocket(address, 300);
        // The answer or the 300 ms timeout may come first; either way the callback runs once.
        AtomicInteger calls = new AtomicInteger();
        CountDownLatch answered = new CountDownLatch(1);
        shortTimeout.request(new LogoutRequest(USER, TOKEN, "client", "secret"), (type, response, e) -> {
            calls.incrementAndGet();
            answered.countDown();
        });
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        shortTimeout.close();
        // Waiting 600, longer than the timeout, gives any late timeout or the close time to fire a
        // second callback.
        Thread.sleep(600);
        assertEquals(1, calls.get());
    }

    @Test
    public void emptyUserIdToWithdrawFailsTheCheck() throws Exception {
        // An empty user id is rejected with IllegalArgumentException, which surfaces through
        // runBlocking.
        assertThrows(IllegalArgumentException.class, () -> await((scope, c) -> withdrawal.withdraw("", TOKEN, c)));
        // Logout still succeeds afterwards, showing the rejected call did not end the login.
        assertNull(logout(socket, TOKEN));
    }
}
