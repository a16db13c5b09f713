package com.cynovio.android.util;

import java.util.Locale;

public final class LocaleUtil {
    private LocaleUtil() {
    }

    /**
     * The country of the default locale, e.g. "KR"; empty when the locale has none.
     */
    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }
}
