package com.pridalio.android.gamebase.base;

import androidx.annotation.Nullable;

public final class GamebaseExceptionUtil {
    private GamebaseExceptionUtil() {
    }

    /**
     * A null exception, or one with the success code, means success.
     */
    public static boolean isSuccess(@Nullable GamebaseException exception) {
        return exception == null || exception.getCode() == GamebaseError.SUCCESS;
    }
}
