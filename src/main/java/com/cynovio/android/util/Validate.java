/*
 * Guards that fail fast: notNull and notNullOrEmpty reject bad arguments with
 * IllegalArgumentException, and the thread checks compare the calling thread's looper with the
 * main looper and throw IllegalStateException.
 */
package com.cynovio.android.util;

import android.os.Looper;

/**
 * Argument and thread checks. Each throws an unchecked exception with the given message.
 */
public final class Validate {
    private Validate() {
    }

    public static void notNull(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void notNullOrEmpty(String value, String message) {
        // Null and zero-length strings fail, but a string of only spaces passes.
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * The message-taking overload below does the actual check.
     */
    public static void runningOnUiThread() {
        runningOnUiThread("This method should be called from the UI thread.");
    }

    public static void runningOnUiThread(String message) {
        if (!isUiThread()) {
            throw new IllegalStateException(message);
        }
    }

    public static void runningNotOnUiThread() {
        runningNotOnUiThread("This method should not be called from the UI thread.");
    }

    public static void runningNotOnUiThread(String message) {
        if (isUiThread()) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * A background thread without a looper gets null from myLooper, so it counts as off the UI
     * thread.
     */
    private static boolean isUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
