package com.pridalio.android.gamebase.websocket;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.websocket.MessageType;

/**
 * Called once per request: with the server's answer, or with the exception that kept it from coming.
 */
public interface WebSocketRequestCallback {
    void onCompleted(@NonNull MessageType messageType, @Nullable WebSocketResponse response,
                     @Nullable GamebaseException gamebaseException);
}
