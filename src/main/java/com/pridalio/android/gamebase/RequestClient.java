/*
 * Sends the withdrawal requests through GamebaseWebSocket and turns each answer's response and
 * exception into one result with errorOf. Withdraw and cancel pass on just that error, null
 * meaning success; a temporary withdrawal passes an Outcome holding the error or the
 * TemporaryWithdrawalInfo read from the answer.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo;
import com.pridalio.android.gamebase.auth.request.CancelTemporaryWithdrawalRequest;
import com.pridalio.android.gamebase.auth.request.TemporaryWithdrawalRequest;
import com.pridalio.android.gamebase.auth.request.WithdrawRequest;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.GamebaseExceptionUtil;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.util.Outcome;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

/**
 * Sends the withdrawal requests over the game-server socket and calls back once. As
 * GamebaseExceptionUtil.isSuccess reads it, a null GamebaseException is success.
 */
public class RequestClient {
    private static final String DOMAIN = RequestClient.class.getName();

    /**
     * Callback for requests that return a value as well as an error.
     */
    public interface ResultCallback<T> {
        void onResult(T result);
    }

    private final GamebaseWebSocket webSocket;

    public RequestClient(GamebaseWebSocket webSocket) {
        this.webSocket = webSocket;
    }

    public void sendRequest(WithdrawRequest request, GamebaseCallback callback) {
        sendForException(request, callback);
    }

    public void sendRequest(CancelTemporaryWithdrawalRequest request, GamebaseCallback callback) {
        sendForException(request, callback);
    }

    /**
     * Only this request type produces a value, hence the Outcome instead of a bare error.
     */
    public void sendRequest(TemporaryWithdrawalRequest request,
                            ResultCallback<Outcome<GamebaseException, TemporaryWithdrawalInfo>> callback) {
        webSocket.request(request, (messageType, response, exception) -> {
            GamebaseException error = errorOf(request, response, exception);
            if (error != null) {
                callback.onResult(new Outcome.Error<>(error));
            } else {
                // Reached only when errorOf gave null, so response is non-null; the whole answer's
                // JSON is read into TemporaryWithdrawalInfo.
                callback.onResult(new Outcome.Value<>(
                        ValueObject.fromJson(response.toString(), TemporaryWithdrawalInfo.class)));
            }
        });
    }

    /**
     * Shared by withdraw and cancel: the callback gets errorOf's result as is.
     */
    private void sendForException(WebSocketRequest request, GamebaseCallback callback) {
        webSocket.request(request, (messageType, response, exception) ->
                callback.onCallback(errorOf(request, response, exception)));
    }

    /** The transport's error, the server's error, or null when the request succeeded. */
    private static GamebaseException errorOf(WebSocketRequest request, WebSocketResponse response,
                                             GamebaseException exception) {
        // A transport failure passes through unchanged, e.g. GamebaseWebSocket's ERROR_TIMEOUT.
        if (!GamebaseExceptionUtil.isSuccess(exception)) {
            return exception;
        }
        if (response == null) {
            // Success without an answer still counts as an error, with the same code LogoutHandler
            // uses for that case.
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, 8999, request.getApiId() + " got no response");
        }
        // Otherwise the answer decides, through its toException with this class's domain and the
        // request's API id.
        return response.toException(DOMAIN, request.getApiId());
    }
}
