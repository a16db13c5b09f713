// Stand-in for a game's server, the game server the SDK talks to over its WebSocket (GamebaseWebSocket).
// A WebSocket server on a free localhost port that keeps its users in memory and answers logout,
// withdraw, temporary withdrawal, its cancel and short-term tickets from what it is sent.
package standin.gameserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Answers {"header":{"apiId","transactionId"},"parameters":{...}} with
 * {"header":{"transactionId","resultCode","resultMessage"}, ...data}. Result code 0 is success;
 * an access token it doesn't know (or that is not the user's) gets UNKNOWN_TOKEN.
 */
public final class GameServer extends WebSocketServer {
    public static final int BAD_REQUEST = 400;
    public static final int UNKNOWN_TOKEN = 401;
    public static final int NOT_FOUND = 404;
    public static final long GRACE_PERIOD_MILLIS = TimeUnit.DAYS.toMillis(7);

    private final Map<String, String> userIdByToken = new ConcurrentHashMap<>();
    private final Map<String, Long> gracePeriodDateByUserId = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);

    public GameServer() {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
    }

    /** Starts on a free port and returns the address to give GamebaseWebSocket. */
    public String startAndGetAddress() throws InterruptedException {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("Game server stand-in did not start");
        }
        return "ws://127.0.0.1:" + getPort();
    }

    /** Makes the access token a valid login of the user. */
    public void registerUser(String userId, String accessToken) {
        userIdByToken.put(accessToken, userId);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject request = JsonParser.parseString(message).getAsJsonObject();
        JsonObject header = request.getAsJsonObject("header");
        JsonObject parameters = request.has("parameters") ? request.getAsJsonObject("parameters") : new JsonObject();
        JsonObject answer = new JsonObject();
        int resultCode = answer(header.get("apiId").getAsString(), parameters, answer);
        JsonObject answerHeader = new JsonObject();
        answerHeader.add("transactionId", header.get("transactionId"));
        answerHeader.addProperty("resultCode", resultCode);
        answerHeader.addProperty("resultMessage", messageOf(resultCode));
        answer.add("header", answerHeader);
        conn.send(answer.toString());
    }

    private int answer(String apiId, JsonObject parameters, JsonObject answer) {
        String userId = text(parameters, "userId");
        String accessToken = text(parameters, "accessToken");
        if (userId == null || accessToken == null) {
            return BAD_REQUEST;
        }
        if (!userId.equals(userIdByToken.get(accessToken))) {
            return UNKNOWN_TOKEN;
        }
        switch (apiId) {
            case "auth.logout":
                userIdByToken.remove(accessToken);
                return 0;
            case "auth.withdraw":
                userIdByToken.values().removeIf(userId::equals);
                gracePeriodDateByUserId.remove(userId);
                return 0;
            case "auth.temporaryWithdrawal":
                long gracePeriodDate = System.currentTimeMillis() + GRACE_PERIOD_MILLIS;
                gracePeriodDateByUserId.put(userId, gracePeriodDate);
                answer.addProperty("gracePeriodDate", gracePeriodDate);
                return 0;
            case "auth.cancelTemporaryWithdrawal":
                return gracePeriodDateByUserId.remove(userId) != null ? 0 : NOT_FOUND;
            case "auth.shortTermTicket":
            case "auth.shortTermTicketForUser":
                answer.addProperty("ticket", UUID.randomUUID().toString());
                return 0;
            default:
                return NOT_FOUND;
        }
    }

    private static String text(JsonObject parameters, String name) {
        return parameters.has(name) && !parameters.get(name).isJsonNull() ? parameters.get(name).getAsString() : null;
    }

    private static String messageOf(int resultCode) {
        switch (resultCode) {
            case 0:
                return "OK";
            case BAD_REQUEST:
                return "userId and accessToken are required";
            case UNKNOWN_TOKEN:
                return "unknown access token";
            default:
                return "not found";
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }
}
