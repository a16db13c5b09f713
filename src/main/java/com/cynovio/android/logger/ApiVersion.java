package com.cynovio.android.logger;

import java.util.Locale;

/**
 * Version of the log collector's API. Its name is sent in each entry's "logVersion", and its
 * lower-case form is the first part of the collector's paths.
 */
public enum ApiVersion {
    V1;

    public String path() {
        return name().toLowerCase(Locale.ROOT);
    }
}
