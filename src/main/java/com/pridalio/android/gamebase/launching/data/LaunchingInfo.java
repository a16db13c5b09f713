package com.pridalio.android.gamebase.launching.data;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * What launching says about the app; here only its type code.
 */
public class LaunchingInfo extends ValueObject {
    private final String appTypeCode;

    public LaunchingInfo(@Nullable String appTypeCode) {
        this.appTypeCode = appTypeCode;
    }

    @Nullable
    public String getAppTypeCode() {
        return appTypeCode;
    }
}
