/*
 * Builds the socket request that withdraws the account; only an error comes back.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.websocket.WebSocketRequest;

/**
 * Withdraws the user's account.
 */
public class WithdrawRequest extends WebSocketRequest {
    /**
     * Sent as the header's apiId and named in errors.
     */
    public static final String API_ID = "auth.withdraw";

    public WithdrawRequest(String userId, String accessToken, String clientId, String clientSecret) {
        super(API_ID);
        // Same credential parameters as the other withdrawal requests.
        putParameter("userId", userId);
        putParameter("accessToken", accessToken);
        putParameter("clientId", clientId);
        putParameter("clientSecret", clientSecret);
    }
}
