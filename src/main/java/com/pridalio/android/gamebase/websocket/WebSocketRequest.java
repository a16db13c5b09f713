package com.pridalio.android.gamebase.websocket;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request to the game server: its API id and its parameters. GamebaseWebSocket adds the transaction id.
 */
public abstract class WebSocketRequest {
    private final String apiId;
    private final Map<String, Object> parameters = new LinkedHashMap<>();

    protected WebSocketRequest(String apiId) {
        this.apiId = apiId;
    }

    public String getApiId() {
        return apiId;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    protected void putParameter(String name, Object value) {
        parameters.put(name, value);
    }
}
