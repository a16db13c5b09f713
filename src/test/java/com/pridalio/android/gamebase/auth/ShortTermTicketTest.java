package com.pridalio.android.gamebase.auth;

import static com.pridalio.android.gamebase.auth.GameServerAuthTest.TOKEN;
import static com.pridalio.android.gamebase.auth.GameServerAuthTest.USER;
import static com.pridalio.android.gamebase.auth.GameServerAuthTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.auth.shortterm.ShortTermTicketIssuerKt;
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.websocket.MessageType;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kotlin.Pair;
import standin.gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ShortTermTicketTest {
    private final GameServer server = new GameServer();
    private GamebaseWebSocket socket;

    @Before
    public void setUp() throws Exception {
        // The socket gets the address that starting the server returns, and the user is registered
        // before any test sends a request.
        socket = new GamebaseWebSocket(server.startAndGetAddress(), 5000);
        server.registerUser(USER, TOKEN);
    }

    @After
    public void tearDown() throws Exception {
        // The socket is closed before the server it talks to is stopped.
        socket.close();
        server.stop(1000);
    }

    /**
     * Builds the request for USER with the given token, so tests vary only the token; await runs
     * the suspend issuer and hands back its ticket-and-error pair.
     */
    private static Pair<String, ? extends GamebaseException> forUser(GamebaseWebSocket socket, String token) throws Exception {
        ShortTermsTicketRequestInfo info = new ShortTermsTicketRequestInfo(USER, token, "login");
        return await((scope, c) -> ShortTermTicketIssuerKt.issueShortTermTicketForUser(socket, info, c));
    }

    /** A socket that answers every request with the given response and no error. */
    private static GamebaseWebSocket answering(WebSocketResponse response) {
        // request is overridden to call the callback synchronously with the fixed response and a
        // null error, so no request goes through the given address.
        return new GamebaseWebSocket("ws://127.0.0.1:1", 1000) {
            @Override
            public void request(WebSocketRequest request, WebSocketRequestCallback callback) {
                callback.onCompleted(MessageType.REQUEST, response, null);
            }
        };
    }

    @Test
    public void eachRequestGetsAFreshTicket() throws Exception {
        ShortTermsTicketRequestInfo info = new ShortTermsTicketRequestInfo(USER, TOKEN, "login");
        Pair<String, ? extends GamebaseException> byDefault =
                await((scope, c) -> ShortTermTicketIssuerKt.issueShortTermTicketDefault(socket, info, c));
        Pair<String, ? extends GamebaseException> user = forUser(socket, TOKEN);
        assertNull(byDefault.getSecond());
        assertNull(user.getSecond());
        assertNotNull(user.getFirst());
        // Both calls use the same user and token and both succeed, yet the tickets differ, so each
        // request is issued its own ticket.
        assertNotEquals(byDefault.getFirst(), user.getFirst());
    }

    @Test
    public void unknownTokenGetsTheServersError() throws Exception {
        Pair<String, ? extends GamebaseException> result = forUser(socket, "not-a-token");
        assertNull(result.getFirst());
        // The server's own error code comes back unchanged, with no ticket.
        assertEquals(GameServer.UNKNOWN_TOKEN, result.getSecond().getCode());
    }

    @Test
    public void noSocketNoResponseOrNoTicketFailWith8999() throws Exception {
        WebSocketResponse noTicket = new WebSocketResponse(new JSONObject("{\"header\":{\"resultCode\":0}}"));
        // Three failing sources: no socket, a socket answering with a null response, and a
        // response with resultCode 0 but no ticket; each must end with a null ticket and code
        // 8999.
        for (GamebaseWebSocket webSocket : new GamebaseWebSocket[]{null, answering(null), answering(noTicket)}) {
            Pair<String, ? extends GamebaseException> result = forUser(webSocket, TOKEN);
            assertNull(result.getFirst());
            assertEquals(8999, result.getSecond().getCode());
        }
    }
}
