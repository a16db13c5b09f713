/*
 * Builds the socket request for logout; LogoutHandler turns its answer into the result.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.websocket.WebSocketRequest;

/**
 * Logs the user out: the access token is no longer valid.
 */
public class LogoutRequest extends WebSocketRequest {
    /**
     * LogoutHandler passes this id when reading the answer's error.
     */
    public static final String API_ID = "auth.logout";

    public LogoutRequest(String userId, String accessToken, String clientId, String clientSecret) {
        super(API_ID);
        // Same four credential parameters as the withdrawal requests.
        putParameter("userId", userId);
        putParameter("accessToken", accessToken);
        putParameter("clientId", clientId);
        putParameter("clientSecret", clientSecret);
    }
}
