/*
 * Sends IAP debug and info messages straight to Logcat under the given tag.
 */
package com.cynovio.android.iap;

import android.util.Log;

public final class IapLog {
    private IapLog() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
