package com.pridalio.android.gamebase.launching.data;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The internal report's settings from launching: the collector app key and its version, the
 * lowest level sent (a LogLevel name), and the use flags.
 */
public class LaunchingStability extends ValueObject {
    private final String appKey;
    private final long appKeyVersion;
    private final String logLevel;
    private final boolean useFlag;
    private final boolean useFlagSpecificUser;

    public LaunchingStability(@NonNull String appKey, long appKeyVersion, @NonNull String logLevel,
                              boolean useFlag, boolean useFlagSpecificUser) {
        this.appKey = appKey;
        this.appKeyVersion = appKeyVersion;
        this.logLevel = logLevel;
        this.useFlag = useFlag;
        this.useFlagSpecificUser = useFlagSpecificUser;
    }

    public String getAppKey() {
        return appKey;
    }

    public long getAppKeyVersion() {
        return appKeyVersion;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public boolean isUseFlag() {
        return useFlag;
    }

    public boolean isUseFlagSpecificUser() {
        return useFlagSpecificUser;
    }
}
