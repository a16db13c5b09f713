package com.pridalio.android.gamebase.base;

public final class ValidationUtil {
    private ValidationUtil() {
    }

    /**
     * Throws IllegalArgumentException when the value is null or empty.
     */
    public static void checkParameter(String value, String name) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("'" + name + "' is null or empty");
        }
    }
}
