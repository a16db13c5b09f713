package com.pridalio.android.gamebase;

/**
 * The SDK's own version and kind, sent with each internal report.
 */
public final class Constants {
    public static final String SDK_VERSION = "1.0.0";
    public static final String SDK_FRAMEWORK_TYPE = "Android";
    public static final String SERVER_API_VERSION = "v1";

    private Constants() {
    }
}
