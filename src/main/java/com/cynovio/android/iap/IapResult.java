/*
 * Holds an immutable code, message and optional cause. Success depends only on the code equalling
 * IapResults.SUCCESS_CODE; the message and cause play no part in it.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The outcome of a request: code 0 is success, any other code an error (see IapResults).
 */
public class IapResult {
    private final int code;
    private final String message;
    private final Throwable cause;

    public IapResult(int code, @NonNull String message, @Nullable Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    public int getCode() {
        return code;
    }

    @NonNull
    public String getMessage() {
        return message;
    }

    @Nullable
    public Throwable getCause() {
        return cause;
    }

    public boolean isSuccess() {
        return code == IapResults.SUCCESS_CODE;
    }

    /**
     * Any nonzero code counts as a failure, including codes that IapResults does not define.
     */
    public boolean isFailure() {
        return !isSuccess();
    }

    @NonNull
    @Override
    public String toString() {
        return "code: " + code + ", message: " + message + ", cause: " + cause;
    }
}
