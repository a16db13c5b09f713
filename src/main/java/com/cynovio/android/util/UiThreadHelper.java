package com.cynovio.android.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs code on the UI (main) thread.
 */
public final class UiThreadHelper {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private UiThreadHelper() {
    }

    /**
     * Runs at once when called on the UI thread, else posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public static void runOnUiThreadDelayed(Runnable runnable, long delayMs) {
        handler.postDelayed(runnable, delayMs);
    }
}
