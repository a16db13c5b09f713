/*
 * Passes verbose, debug and warning messages unchanged to android.util.Log under the caller's tag,
 * with no filtering of its own.
 */
package com.pridalio.android.gamebase.base.log;

import android.util.Log;

/**
 * The SDK's log output, to the Android log.
 */
public final class Logger {
    private Logger() {
    }

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }
}
