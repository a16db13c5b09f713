/*
 * Builds a configuration from the app key, the zone and a ConsoleSettings, starts a ProjectLogger
 * with it, and forwards each of that logger's events to the CynoVioLoggerListener set later. The
 * forwarding listener also watches for the final event of a pending crash log. reportCrash waits
 * on that event with a latch, so the crash handler moves on only after the log is filtered, sent
 * or failed, or after three seconds.
 */
package com.cynovio.android.logger;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.crash.CrashDataAdapter;
import com.cynovio.android.crash.ExceptionLog;
import com.cynovio.android.logger.filter.LogFilter;
import com.cynovio.android.logger.settings.ConsoleSettings;

import java.net.MalformedURLException;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The logger behind the static CynoVioLogger: a ProjectLogger of its own (not registered in
 * LoggerManager) whose settings come from the collector. With the crash reporter enabled, an
 * uncaught exception is sent as a FATAL ExceptionLog before the previous handler runs.
 */
class LoggerCore {
    private static final long CRASH_SEND_TIMEOUT_MILLIS = 3000;

    private final ProjectLogger logger;
    /**
     * Read once per event, so events that arrive before setListener reach no listener.
     */
    private volatile CynoVioLoggerListener listener;
    private volatile CrashDataAdapter crashDataAdapter;
    /**
     * Set by reportCrash; onDone compares each finished entry's transaction ID against it.
     */
    private volatile String pendingCrashId;
    private volatile CountDownLatch pendingCrashDone;

    LoggerCore(@NonNull Context context, @NonNull String appKey, @NonNull ServiceZone serviceZone,
               boolean enabledCrashReporter) {
        LoggerConfiguration configuration = new LoggerConfiguration.Builder()
                .setAppKey(appKey)
                .setServiceZone(serviceZone)
                .setSettings(new ConsoleSettings())
                .build();
        try {
            logger = new ProjectLogger(context, configuration);
        } catch (MalformedURLException e) {
            // A bad collector address is rethrown as an unchecked exception, so the constructor
            // declares no checked one.
            throw new IllegalStateException("Invalid log collector address.", e);
        }
        // The listener is set before start, so events from the first logs are forwarded too.
        logger.setListener(new CoreListener());
        logger.start();

        if (enabledCrashReporter) {
            // Captured once here. After reporting, the crash is passed on to this handler; if
            // there is none, the new handler only reports.
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(@NonNull Thread thread, @NonNull Throwable throwable) {
                    reportCrash(throwable);
                    if (previous != null) {
                        previous.uncaughtException(thread, throwable);
                    }
                }
            });
        }
    }

    void log(@NonNull LogEntry entry) {
        logger.log(entry);
    }

    void report(@NonNull ExceptionLog log) {
        logger.log(log);
    }

    void setUserField(@NonNull String fieldName, @NonNull Object fieldValue) {
        logger.setUserField(fieldName, fieldValue);
    }

    void setListener(@NonNull CynoVioLoggerListener listener) {
        this.listener = listener;
    }

    void setCrashDataAdapter(@NonNull CrashDataAdapter adapter) {
        this.crashDataAdapter = adapter;
    }

    /**
     * Logs the crash and waits a bounded time for the collector's answer, as the process is
     * about to end.
     */
    private void reportCrash(Throwable throwable) {
        ExceptionLog log = new ExceptionLog(LogLevel.FATAL, String.valueOf(throwable), throwable);
        CrashDataAdapter adapter = crashDataAdapter;
        if (adapter != null) {
            Map<String, Object> crashData = adapter.getUserCrashData();
            log.setUserFields(crashData);
        }

        CountDownLatch done = new CountDownLatch(1);
        // The latch is published before the log is sent, so a result that arrives very quickly
        // still finds it.
        pendingCrashDone = done;
        pendingCrashId = log.getTransactionId();
        logger.log(log);
        try {
            // Returns after 3000 ms even without a result, so a stalled collector delays the end
            // of the process by at most that long.
            done.await(CRASH_SEND_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the handler that runs next.
            Thread.currentThread().interrupt();
        }
    }

    private void onDone(LogEntry entry) {
        CountDownLatch done = pendingCrashDone;
        // Only the filter, success and error events call this, not onSave, because a saved log may
        // still be sent or fail. A crash log dropped by a filter releases the wait at once.
        if (done != null && entry.getTransactionId().equals(pendingCrashId)) {
            done.countDown();
        }
    }

    private class CoreListener implements Logger.LoggerListener {
        @Override
        public void onSave(Logger logger, LogEntry entry) {
            CynoVioLoggerListener listener = LoggerCore.this.listener;
            if (listener != null) {
                listener.onSave(entry);
            }
        }

        @Override
        public void onFilter(Logger logger, LogEntry entry, LogFilter filter) {
            CynoVioLoggerListener listener = LoggerCore.this.listener;
            if (listener != null) {
                listener.onFilter(entry, filter);
            }
            onDone(entry);
        }

        @Override
        public void onSuccess(Logger logger, LogEntry entry) {
            CynoVioLoggerListener listener = LoggerCore.this.listener;
            if (listener != null) {
                listener.onSuccess(entry);
            }
            onDone(entry);
        }

        @Override
        public void onError(Logger logger, LogEntry entry, Exception exception) {
            CynoVioLoggerListener listener = LoggerCore.this.listener;
            if (listener != null) {
                listener.onError(entry, exception);
            }
            onDone(entry);
        }
    }
}
