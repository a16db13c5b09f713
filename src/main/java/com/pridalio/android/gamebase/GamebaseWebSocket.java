/*
 * Sends requests to the game server over one WebSocket and pairs each answer with its request by
 * transaction id. request stores the callback in pending under a fresh id, starts a timeout and
 * then calls connect; once the connection is open, send writes the message. Answers, timeouts,
 * send failures and closes all end in complete, which removes the callback so only the first
 * outcome reaches it. connect lets only the first waiter start a Client, and connectFinished later
 * hands that Client's result to every waiter. Events from a Client that has since been replaced
 * are ignored.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.websocket.MessageType;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The SDK's connection to the game server, a WebSocket to the address it is given. A request goes out
 * as {"header":{"apiId","transactionId"},"parameters":{...}} and the answer whose header has the same
 * transactionId goes to that request's callback. Each callback is called exactly once: with the
 * answer, or with a GamebaseException when the socket can't connect, can't send, loses the connection
 * or gets no answer within the timeout.
 */
public class GamebaseWebSocket {
    /** Can't connect, or the connection was lost before the answer came. */
    public static final int ERROR_CONNECTION = 101;
    /**
     * Used when the message can't be built or the send throws.
     */
    public static final int ERROR_SEND = 102;
    /**
     * Reported when request's scheduled task runs before any other outcome.
     */
    public static final int ERROR_TIMEOUT = 103;

    /**
     * The class's full name, the domain of each GamebaseException made here.
     */
    private static final String DOMAIN = GamebaseWebSocket.class.getName();
    private static final String TAG = "GamebaseWebSocket";

    private final URI serverUri;
    private final long timeoutMillis;
    /**
     * Source of transaction ids, which are unique within one socket; the first request gets "1",
     * the third "3".
     */
    private final AtomicLong transactionIds = new AtomicLong();
    /**
     * Transaction id to callback; removing an entry is what makes a callback fire once.
     */
    private final Map<String, WebSocketRequestCallback> pending = new ConcurrentHashMap<>();
    /**
     * Guarded by this; a non-empty list means a Client's connect is under way.
     */
    private final List<GamebaseCallback> connectCallbacks = new ArrayList<>();
    /**
     * One daemon thread runs every timeout, so pending timeouts don't keep the process alive.
     */
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, TAG + "-timeout");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Guarded by this; the newest Client, replaced on each new connect.
     */
    private Client client;

    /**
     * URI.create throws IllegalArgumentException on a malformed address; timeoutMillis bounds both
     * the connect and each request.
     */
    public GamebaseWebSocket(String serverAddress, long timeoutMillis) {
        this.serverUri = URI.create(serverAddress);
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Opens the connection unless it is open. The callback gets null once it is open, or the error.
     */
    public void connect(GamebaseCallback callback) {
        Client connecting;
        synchronized (this) {
            // Already open: the callback runs at once, outside the lock.
            if (client != null && client.isOpen()) {
                connecting = null;
            } else {
                connectCallbacks.add(callback);
                if (connectCallbacks.size() > 1) {
                    return; // a connection is already being made
                }
                // Replaces any older, closed client, whose later events connectFinished and
                // onClose then drop.
                connecting = client = new Client();
            }
        }
        // Callbacks and connect run outside the lock, so a callback can call back into this class
        // without holding the monitor.
        if (connecting == null) {
            callback.onCallback(null);
        } else {
            connecting.connect();
        }
    }

    /**
     * The close comes back through Client.onClose, which fails the requests still pending.
     */
    public void close() {
        Client current;
        synchronized (this) {
            current = client;
        }
        if (current != null) {
            current.close();
        }
    }

    /**
     * Sends the request, connecting first if needed.
     */
    public void request(WebSocketRequest request, WebSocketRequestCallback callback) {
        String transactionId = String.valueOf(transactionIds.incrementAndGet());
        // Registered before the timer and connect, so an early failure or answer finds the
        // callback.
        pending.put(transactionId, callback);
        // The timeout counts from this call and covers connecting as well as the answer; if the
        // request already finished, complete finds no entry and does nothing.
        timer.schedule(() -> complete(transactionId, null, new GamebaseException(DOMAIN, ERROR_TIMEOUT,
                request.getApiId() + " got no answer within " + timeoutMillis + " ms")),
                timeoutMillis, TimeUnit.MILLISECONDS);
        connect(error -> {
            if (error != null) {
                complete(transactionId, null, error);
            } else {
                send(transactionId, request);
            }
        });
    }

    /**
     * Any JSONException or RuntimeException, including a send that throws because the connection
     * dropped after connect reported success, fails the transaction with ERROR_SEND.
     */
    private void send(String transactionId, WebSocketRequest request) {
        Client current;
        synchronized (this) {
            current = client;
        }
        try {
            JSONObject header = new JSONObject()
                    .put("apiId", request.getApiId())
                    .put("transactionId", transactionId);
            JSONObject message = new JSONObject()
                    .put("header", header)
                    .put("parameters", new JSONObject(request.getParameters()));
            current.send(message.toString());
        } catch (JSONException | RuntimeException e) {
            complete(transactionId, null, new GamebaseException(DOMAIN, ERROR_SEND,
                    "Can't send " + request.getApiId(), e));
        }
    }

    /** Calls the request's callback, unless an earlier answer, failure or timeout already did. */
    private void complete(String transactionId, WebSocketResponse response, GamebaseException exception) {
        // ConcurrentHashMap.remove is atomic, so of a racing answer, timeout and close only the
        // one that removes the entry calls back.
        WebSocketRequestCallback callback = pending.remove(transactionId);
        if (callback == null) {
            return;
        }
        try {
            callback.onCompleted(MessageType.REQUEST, response, exception);
        } catch (RuntimeException e) {
            // A throwing callback is logged, not rethrown, so it can't break the socket's thread
            // or the timer.
            Logger.w(TAG, "Callback of transaction " + transactionId + " failed : " + e);
        }
    }

    /** Hands the connection's result to those waiting for it, if this is still the socket's client. */
    private void connectFinished(Client source, GamebaseException error) {
        List<GamebaseCallback> callbacks;
        // The list is copied and cleared under the lock and called outside it; a callback that
        // calls connect again starts a new round.
        synchronized (this) {
            // A replaced Client's result is dropped.
            if (source != client) {
                return;
            }
            callbacks = new ArrayList<>(connectCallbacks);
            connectCallbacks.clear();
        }
        for (GamebaseCallback callback : callbacks) {
            callback.onCallback(error);
        }
    }

    private class Client extends WebSocketClient {
        Client() {
            // No extra headers; the connect timeout is timeoutMillis cast to int, so values above
            // Integer.MAX_VALUE wrap.
            super(serverUri, new Draft_6455(), null, (int) timeoutMillis);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            connectFinished(this, null);
        }

        @Override
        public void onMessage(String message) {
            try {
                JSONObject json = new JSONObject(message);
                JSONObject header = json.optJSONObject("header");
                // optString turns a numeric id into text, so {"header":{"transactionId":5}}
                // matches pending entry "5".
                String transactionId = header == null ? null : header.optString("transactionId", null);
                // Answers with no header or no id are logged and dropped; an unknown or already
                // finished id is dropped inside complete.
                if (transactionId == null) {
                    Logger.w(TAG, "Answer without a transaction id : " + message);
                    return;
                }
                complete(transactionId, new WebSocketResponse(json), null);
            } catch (JSONException e) {
                Logger.w(TAG, "Answer is not JSON : " + message);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            // One error serves both the waiting connects and the sent but unanswered requests.
            GamebaseException error = new GamebaseException(DOMAIN, ERROR_CONNECTION,
                    "Connection to " + serverUri + " closed (" + code + " " + reason + ")");
            // Waiters of this connect fail first through their own connect callbacks; the loop
            // below then fails the rest.
            connectFinished(this, error);
            // A replaced Client's close must not fail requests that belong to the newer
            // connection.
            synchronized (GamebaseWebSocket.this) {
                if (client != this) {
                    return;
                }
            }
            // The map's iteration is weakly consistent, so entries removed meanwhile cause no
            // exception.
            for (String transactionId : pending.keySet()) {
                complete(transactionId, null, error);
            }
        }

        @Override
        public void onError(Exception ex) {
            Logger.w(TAG, "WebSocket error : " + ex);
            // Only an error before the connection opens counts as a failed connect; later errors
            // are just logged here.
            if (!isOpen()) {
                connectFinished(this, new GamebaseException(DOMAIN, ERROR_CONNECTION,
                        "Can't connect to " + serverUri, ex));
            }
        }
    }
}
