/*
 * Builds the socket request that cancels a temporary withdrawal; the four credentials go into the
 * message's parameters.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.websocket.WebSocketRequest;

/**
 * Cancels the user's temporary withdrawal.
 */
public class CancelTemporaryWithdrawalRequest extends WebSocketRequest {
    /**
     * Sent as the header's apiId and named in error messages.
     */
    public static final String API_ID = "auth.cancelTemporaryWithdrawal";

    public CancelTemporaryWithdrawalRequest(String userId, String accessToken, String clientId, String clientSecret) {
        super(API_ID);
        // These parameter keys are the names the server reads.
        putParameter("userId", userId);
        putParameter("accessToken", accessToken);
        putParameter("clientId", clientId);
        putParameter("clientSecret", clientSecret);
    }
}
