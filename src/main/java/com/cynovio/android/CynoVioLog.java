package com.cynovio.android;

import android.util.Log;

/**
 * Logcat output of the SDK.
 */
public final class CynoVioLog {
    private CynoVioLog() {
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
