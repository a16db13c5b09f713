package com.cynovio.android.logger;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manager class of all logger instances.
 * This Singleton class creates loggers and keeps them by project key.
 */
public final class LoggerManager {
    /**
     * Keyed by project key with at most one logger per key. The public methods are also
     * synchronized, so check-then-put in newLogger is atomic.
     */
    private final Map<String, Logger> loggers;

    private static class InstanceHolder {
        /**
         * Holder idiom: the instance is created on the first getInstance call, and class
         * initialization makes that thread-safe.
         */
        private static final LoggerManager instance = new LoggerManager();
    }

    @NonNull
    public static LoggerManager getInstance() {
        return InstanceHolder.instance;
    }

    private LoggerManager() {
        loggers = new ConcurrentHashMap<>();
    }

    public synchronized Logger newLogger(@NonNull Context context, @NonNull LoggerConfiguration configuration) {
        String projectKey = configuration.getProjectKey();

        // A second logger for the same key is rejected. Callers should check hasLogger or use
        // getLogger.
        if (loggers.containsKey(projectKey)) {
            throw new IllegalStateException("There is already a Logger instance for '" + projectKey + "'. " +
                    "You can use the LoggerManager.getInstance().getLogger() method to get an instance of an already created Logger.");
        }

        Logger logger = null;
        try {
            // The logger is put into the map only after start() returns. If the constructor throws
            // MalformedURLException, nothing is registered and null is returned.
            logger = new ProjectLogger(context, configuration);
            ((ProjectLogger) logger).start();

            loggers.put(projectKey, logger);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return logger;
    }

    /**
     * Returns whether there is a logger instance with the project key.
     *
     * @param projectKey project key
     * @return If there is a corresponding logger instance, true is returned.
     */
    public synchronized boolean hasLogger(@NonNull String projectKey) {
        return loggers.containsKey(projectKey);
    }

    /**
     * Returns the logger instance that matches the project key.
     *
     * @param projectKey project key
     * @return If there is a corresponding logger instance, it is returned.
     */
    @Nullable
    public synchronized Logger getLogger(@NonNull String projectKey) {
        return loggers.get(projectKey);
    }
}
