package com.pridalio.android.gamebase.websocket;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;

import org.json.JSONObject;

/**
 * The game server's answer: {"header":{"transactionId","resultCode","resultMessage"}, ...data}.
 * Result code 0 is success.
 */
public class WebSocketResponse {
    private final JSONObject json;

    public WebSocketResponse(@NonNull JSONObject json) {
        this.json = json;
    }

    public boolean isSuccess() {
        return resultCode() == GamebaseError.SUCCESS;
    }

    /**
     * The server's error with its result code and message, or null when the answer is a success.
     */
    @Nullable
    public GamebaseException toException(@NonNull String domain, @NonNull String apiId) {
        if (isSuccess()) {
            return null;
        }
        return new GamebaseException(domain, resultCode(), apiId + ": " + header().optString("resultMessage"));
    }

    private int resultCode() {
        return header().optInt("resultCode", -1);
    }

    private JSONObject header() {
        JSONObject header = json.optJSONObject("header");
        return header != null ? header : new JSONObject();
    }

    @NonNull
    @Override
    public String toString() {
        return json.toString();
    }
}
