/*
 * Static entry point that owns one LoggerCore for the process. initialize builds the core from the
 * configuration and the SDK's application context, marks the logger initialized and registers the
 * module. Every other public call fetches the core through getCore and forwards to it, so each one
 * throws IllegalStateException until initialize has succeeded. CynoVioSdk must already be
 * initialized, or initialize itself throws.
 */
package com.cynovio.android.logger;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.CynoVioLog;
import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.crash.CrashDataAdapter;
import com.cynovio.android.crash.ExceptionLog;
import com.cynovio.android.logger.api.LogApiConfig;
import com.cynovio.android.module.ModuleRegistrar;

public final class CynoVioLogger {
    /**
     * Written only by initialize and read only through getCore; both are static synchronized, so
     * they share the class lock and a reader sees the core once it is set.
     */
    private static LoggerCore core;
    private static boolean initialized;

    /**
     * Requires CynoVioSdk to be initialized first. Repeated calls only log a warning and keep the
     * first core; the new configuration is ignored.
     */
    public static synchronized void initialize(@NonNull CynoVioLoggerConfiguration configuration) {
        if (!CynoVioSdk.isInitialized()) {
            throw new IllegalStateException("You must initialize the NHN Cloud SDK by calling CynoVioSdk.initialize(Context).");
        }

        if (initialized) {
            CynoVioLog.w("CynoVioLogger", "CynoVioLogger has already been initialized.");
            return;
        }

        // Debug mode is only switched on here, never off.
        if (CynoVioSdk.isDebugMode()) {
            LogApiConfig.setDebugMode(true);
        }

        // The core is built before the flag is set, so if createCore throws, initialized stays
        // false and a later call can try again.
        core = createCore(configuration);
        initialized = true;

        // 모듈 등록
        ModuleRegistrar.register(CynoVioSdk.getApplicationContext(), "l&c");
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    private static LoggerCore createCore(CynoVioLoggerConfiguration configuration) {
        Context context = CynoVioSdk.getApplicationContext();

        return new LoggerCore(context,
                configuration.getProjectKey(),
                configuration.getServiceZone(),
                configuration.isEnabledCrashReporter());
    }

    /**
     * Only the core lookup holds the class lock; the forwarded call itself runs outside it.
     */
    public static void log(@NonNull LogEntry entry) {
        getCore().log(entry);
    }

    public static void report(@NonNull ExceptionLog log) {
        getCore().report(log);
    }

    public static void setUserField(@NonNull String fieldName, @NonNull Object fieldValue) {
        getCore().setUserField(fieldName, fieldValue);
    }

    public static void setLoggerListener(@NonNull CynoVioLoggerListener listener) {
        getCore().setListener(listener);
    }

    public static void setCrashDataAdapter(@NonNull CrashDataAdapter adapter) {
        getCore().setCrashDataAdapter(adapter);
    }

    private static synchronized LoggerCore getCore() {
        if (core == null) {
            throw new IllegalStateException("You must initialize the CynoVioLogger " +
                    "by calling CynoVioLogger.initialize(CynoVioLoggerConfiguration).");
        }

        return core;
    }
}
