/*
 * Null-tolerant string helpers: isEmpty counts null as empty, and emptyStringIfNull maps null to
 * an empty string.
 */
package com.cynovio.android.util;

public final class TextUtil {
    private TextUtil() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static String emptyStringIfNull(String text) {
        return text == null ? "" : text;
    }
}
