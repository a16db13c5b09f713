package com.cynovio.android.crash;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Gives the app's own fields to add to a crash log, read when the crash happens.
 */
public interface CrashDataAdapter {
    @Nullable
    Map<String, Object> getUserCrashData();
}
