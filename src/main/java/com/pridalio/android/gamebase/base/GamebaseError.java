/*
 * Builds GamebaseExceptions whose message starts with the code; newErrorWithAppendMessage(domain,
 * 8999, "response is null") gives "Error code 8999: response is null".
 */
package com.pridalio.android.gamebase.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Creates GamebaseExceptions. Code 0 is success.
 */
public final class GamebaseError {
    public static final int SUCCESS = 0;

    /**
     * Static methods only, so it is never instantiated.
     */
    private GamebaseError() {
    }

    @NonNull
    public static GamebaseException newError(@NonNull String domain, int code, @Nullable Throwable cause) {
        // The message names only the code; the cause is kept on the exception.
        return new GamebaseException(domain, code, "Error code " + code, cause);
    }

    @NonNull
    public static GamebaseException newErrorWithAppendMessage(@NonNull String domain, int code, @NonNull String message) {
        return new GamebaseException(domain, code, "Error code " + code + ": " + message);
    }
}
