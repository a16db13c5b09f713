package com.cynovio.android.logger;

import android.util.Log;

import com.cynovio.android.logger.api.LogApiConfig;

/**
 * Logcat output of the logger itself. Debug lines are written only in debug mode.
 */
public final class InternalLog {
    private InternalLog() {
    }

    public static void d(String tag, String msg) {
        if (LogApiConfig.isDebugMode()) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
