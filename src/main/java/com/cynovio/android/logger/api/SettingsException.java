package com.cynovio.android.logger.api;

/**
 * The collector's settings could not be fetched: it was unreachable or refused the request.
 */
public class SettingsException extends Exception {
    public SettingsException(String message) {
        super(message);
    }

    public SettingsException(String message, Throwable cause) {
        super(message, cause);
    }
}
