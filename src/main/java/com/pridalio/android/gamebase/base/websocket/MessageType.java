package com.pridalio.android.gamebase.base.websocket;

/**
 * The kind of message a WebSocketRequestCallback is called for.
 */
public enum MessageType {
    /** The answer to a request (or the failure to get one). */
    REQUEST
}
