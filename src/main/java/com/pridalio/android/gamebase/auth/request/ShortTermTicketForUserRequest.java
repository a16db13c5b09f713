package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;

/**
 * Issues a short-term ticket for the given user, for the given purpose. The answer holds the ticket.
 */
public class ShortTermTicketForUserRequest extends WebSocketRequest {
    public static final String API_ID = "auth.shortTermTicketForUser";

    public ShortTermTicketForUserRequest(ShortTermsTicketRequestInfo info) {
        super(API_ID);
        putParameter("userId", info.getUserId());
        putParameter("accessToken", info.getAccessToken());
        putParameter("purpose", info.getPurpose());
    }
}
