/*
 * Builds the socket request for a temporary withdrawal; RequestClient reads its answer into
 * TemporaryWithdrawalInfo.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.websocket.WebSocketRequest;

/**
 * Asks for a temporary withdrawal; the answer holds its TemporaryWithdrawalInfo.
 */
public class TemporaryWithdrawalRequest extends WebSocketRequest {
    /**
     * Sent as the header's apiId and named in error messages.
     */
    public static final String API_ID = "auth.temporaryWithdrawal";

    public TemporaryWithdrawalRequest(String userId, String accessToken, String clientId, String clientSecret) {
        super(API_ID);
        // Same four credential parameters as the other withdrawal requests.
        putParameter("userId", userId);
        putParameter("accessToken", accessToken);
        putParameter("clientId", clientId);
        putParameter("clientSecret", clientSecret);
    }
}
