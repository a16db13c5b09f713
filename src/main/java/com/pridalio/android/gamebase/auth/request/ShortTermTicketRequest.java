package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;

/**
 * Issues a short-term ticket for the logged-in session. The answer holds the ticket.
 */
public class ShortTermTicketRequest extends WebSocketRequest {
    public static final String API_ID = "auth.shortTermTicket";

    public ShortTermTicketRequest(ShortTermsTicketRequestInfo info) {
        super(API_ID);
        putParameter("userId", info.getUserId());
        putParameter("accessToken", info.getAccessToken());
        putParameter("purpose", info.getPurpose());
    }
}
