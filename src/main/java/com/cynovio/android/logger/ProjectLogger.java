/*
 * Builds each log from three layers of fields and hands it to a DataLogger as LogData, then turns
 * each of the DataLogger's per-log events back into a fresh LogEntry for the LoggerListener.
 * Construction only creates the DataLogger; start must be called before filters and delivery are
 * set up. The level, type and duplicate filters are built once, from the settings as they stand
 * after update.
 */
package com.cynovio.android.logger;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.logger.filter.DuplicateLogFilter;
import com.cynovio.android.logger.filter.LogFilter;
import com.cynovio.android.logger.filter.LogLevelFilter;
import com.cynovio.android.logger.filter.LogTypeFilter;
import com.cynovio.android.logger.settings.LoggerSettings;

import java.net.MalformedURLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The logger of one app key. Entries go to its DataLogger as LogData, with the user fields set
 * through setUserField added to each; the DataLogger's events come back to the listener as entries.
 */
class ProjectLogger implements Logger, DataLogger.Listener {
    private static final ApiVersion API_VERSION = ApiVersion.V1;

    private final Context context;
    private final LoggerConfiguration configuration;
    private final DataLogger dataLogger;
    /**
     * Shared by every log. ConcurrentHashMap lets setUserField run on any thread, and it rejects a
     * null name or value with NullPointerException.
     */
    private final Map<String, Object> userFields = new ConcurrentHashMap<>();
    private volatile LoggerListener listener;

    ProjectLogger(@NonNull Context context, @NonNull LoggerConfiguration configuration) throws MalformedURLException {
        // Keeps the application context, so an activity passed in is not held by this logger.
        this.context = context.getApplicationContext();
        this.configuration = configuration;
        this.dataLogger = new DataLogger(this.context, API_VERSION, configuration.getServiceZone(),
                configuration.getProjectKey(), getProjectVersion(this.context));
    }

    private static String getProjectVersion(Context context) {
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName != null ? versionName : "unknown";
        } catch (PackageManager.NameNotFoundException e) {
            return "unknown";
        }
    }

    /**
     * Returns at once. The settings are updated on a worker thread (ConsoleSettings fetches them),
     * the filters are built from them, and then delivery starts; entries logged before wait in the
     * receiver's queue.
     */
    void start() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                LoggerSettings settings = configuration.getSettings();
                settings.update(context, API_VERSION, configuration.getServiceZone(), configuration.getProjectKey());

                // The settings are read only after update returns, so the filters use the updated
                // values.
                LogLevelFilter levelFilter = new LogLevelFilter(settings.isEnabledLogLevelFilter());
                // Without a level from the settings, the filter keeps the level it started with.
                if (settings.getFilterLogLevel() != null) {
                    levelFilter.setLevel(settings.getFilterLogLevel());
                }
                LogTypeFilter typeFilter = new LogTypeFilter("LogTypeFilter",
                        settings.getFilterLogTypes(), settings.isEnabledLogTypeFilter());
                DuplicateLogFilter duplicateFilter = new DuplicateLogFilter(settings.isEnabledDuplicateLogFilter());
                // Settings hold seconds, the filter milliseconds.
                duplicateFilter.setExpireTimeMillis(settings.getDuplicateLogExpireTime() * 1000);

                // The filters and the listener are set before dataLogger.start, so the first
                // events already reach this logger.
                dataLogger.addFilter(levelFilter);
                dataLogger.addFilter(typeFilter);
                dataLogger.addFilter(duplicateFilter);
                dataLogger.setListener(ProjectLogger.this);
                dataLogger.start();
            }
        }, "ProjectLogger-start");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void log(@NonNull LogEntry entry) {
        // Fixed fields are put last, so a user field cannot replace them.
        LogData data = new LogData();
        // Later putAll calls replace earlier keys. A global field "screen"="home" and an entry
        // field "screen"="cart" give "cart", and the entry's own data replaces both.
        data.putAll(userFields);
        if (entry.getUserFields() != null) {
            data.putAll(entry.getUserFields());
        }
        data.putAll(entry.getAllData());
        dataLogger.log(data);
    }

    /**
     * Shared by the five level methods, which differ only in the level they pass.
     */
    private void log(LogLevel level, String logType, String message, @Nullable Map<String, Object> userFields) {
        log(LogEntry.newBuilder()
                .setLogType(logType)
                .setLogLevel(level)
                .setLogMessage(message)
                .setUserFields(userFields)
                .build());
    }

    @Override
    public void debug(@NonNull String logType, @NonNull String message, @Nullable Map<String, Object> userFields) {
        log(LogLevel.DEBUG, logType, message, userFields);
    }

    @Override
    public void info(@NonNull String logType, @NonNull String message, @Nullable Map<String, Object> userFields) {
        log(LogLevel.INFO, logType, message, userFields);
    }

    @Override
    public void warn(@NonNull String logType, @NonNull String message, @Nullable Map<String, Object> userFields) {
        log(LogLevel.WARN, logType, message, userFields);
    }

    @Override
    public void error(@NonNull String logType, @NonNull String message, @Nullable Map<String, Object> userFields) {
        log(LogLevel.ERROR, logType, message, userFields);
    }

    @Override
    public void fatal(@NonNull String logType, @NonNull String message, @Nullable Map<String, Object> userFields) {
        log(LogLevel.FATAL, logType, message, userFields);
    }

    @Override
    public void setUserField(@NonNull String fieldName, @NonNull Object fieldValue) {
        userFields.put(fieldName, fieldValue);
    }

    @Override
    public void setListener(@NonNull LoggerListener listener) {
        this.listener = listener;
    }

    /**
     * The entry as delivered: a copy of the data with its own create time and every field.
     */
    private LogEntry toEntry(LogData data) {
        // Holds the data's lock while copying, so a writer that also locks on it, as LogSender's
        // transmit does, cannot change it partway through the copy.
        synchronized (data) {
            LogEntry entry = new LogEntry(data.getLogType(), data.getLogLevel(), data.getBody(),
                    data.getTransactionId(), null);
            for (Object key : data.keySet()) {
                // Copies every key, including those already passed to the constructor, so the
                // entry also carries fields added after logging, such as the send time. LoggerCore
                // matches crash logs by the transaction ID carried here.
                entry.setData((String) key, data.get(key));
            }
            return entry;
        }
    }

    @Override
    public void onSave(LogData data) {
        // Each event builds a new LogEntry, so a listener that changes its entry does not touch
        // the queued data.
        LoggerListener listener = this.listener;
        if (listener != null) {
            listener.onSave(this, toEntry(data));
        }
    }

    @Override
    public void onFilter(LogData data, LogFilter filter) {
        LoggerListener listener = this.listener;
        if (listener != null) {
            listener.onFilter(this, toEntry(data), filter);
        }
    }

    @Override
    public void onError(LogData data, Exception exception) {
        LoggerListener listener = this.listener;
        if (listener != null) {
            listener.onError(this, toEntry(data), exception);
        }
    }

    @Override
    public void onSuccess(LogData data) {
        LoggerListener listener = this.listener;
        if (listener != null) {
            listener.onSuccess(this, toEntry(data));
        }
    }
}
