/*
 * Builds a crash log entry from a throwable. The superclass gets the CRASH type, the level, the
 * message and a new random UUID, and the exception's class name and printed stack trace are then
 * added as data fields.
 */
package com.cynovio.android.crash;

import androidx.annotation.NonNull;

import com.cynovio.android.logger.LogEntry;
import com.cynovio.android.logger.LogLevel;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.UUID;

/**
 * A log entry of type "CRASH" that carries an exception's class and stack trace.
 */
public class ExceptionLog extends LogEntry {
    public static final String LOG_TYPE = "CRASH";

    public ExceptionLog(@NonNull LogLevel logLevel, @NonNull String message, @NonNull Throwable throwable) {
        super(LOG_TYPE, logLevel, message, UUID.randomUUID().toString(), null);

        StringWriter stackTrace = new StringWriter();
        // printStackTrace writes the whole trace, including any causes, into the StringWriter, and
        // that text becomes the stackTrace field.
        throwable.printStackTrace(new PrintWriter(stackTrace));
        setData("exception", throwable.getClass().getName());
        setData("stackTrace", stackTrace.toString());
    }
}
