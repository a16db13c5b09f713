package com.cynovio.android.logger;

import com.cynovio.android.logger.filter.LogFilter;

/**
 * Events of the static CynoVioLogger, one per log entry.
 */
public interface CynoVioLoggerListener {
    void onSave(LogEntry entry);

    void onFilter(LogEntry entry, LogFilter filter);

    void onSuccess(LogEntry entry);

    void onError(LogEntry entry, Exception exception);
}
