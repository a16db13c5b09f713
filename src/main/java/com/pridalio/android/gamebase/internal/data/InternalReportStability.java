package com.pridalio.android.gamebase.internal.data;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.launching.data.LaunchingStability;

/**
 * The internal report's stability per zone, read from JSON keyed "alpha", "beta" and "real".
 */
public class InternalReportStability extends ValueObject {
    private LaunchingStability alpha;
    private LaunchingStability beta;
    private LaunchingStability real;

    @Nullable
    public LaunchingStability getAlpha() {
        return alpha;
    }

    @Nullable
    public LaunchingStability getBeta() {
        return beta;
    }

    @Nullable
    public LaunchingStability getReal() {
        return real;
    }
}
