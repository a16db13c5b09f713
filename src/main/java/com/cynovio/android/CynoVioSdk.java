/*
 * Keeps process-wide SDK state in two static fields, each read and written under the class lock so
 * every thread sees the latest value; getApplicationContext() returns null until initialize() has
 * run.
 */
package com.cynovio.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Process-wide state of the SDK: the application context and the debug mode.
 */
public final class CynoVioSdk {
    private static Context applicationContext;
    private static boolean debugMode;

    private CynoVioSdk() {
    }

    public static synchronized void initialize(@NonNull Context context) {
        // Stores the application context rather than the given one, so an Activity passed here is
        // not held by this static field.
        applicationContext = context.getApplicationContext();
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }

    @Nullable
    public static synchronized Context getApplicationContext() {
        return applicationContext;
    }

    public static synchronized void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    public static synchronized boolean isDebugMode() {
        return debugMode;
    }
}
