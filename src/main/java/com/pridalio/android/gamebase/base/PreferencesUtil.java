/*
 * Keeps the SDK's strings and booleans in one private SharedPreferences file. initialize() opens
 * it, and every accessor reaches it through preferences(). Each write opens its own editor and
 * calls apply(), which updates the in-memory values at once and writes to disk in the background,
 * so a read right after a put sees the new value.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The SDK's preferences. Values are stored as given under the given keys: the "Encrypted" names
 * are the callers' and no cipher is applied. Every call throws until {@link #initialize} ran.
 */
public final class PreferencesUtil {
    private static volatile SharedPreferences sInstance;

    private PreferencesUtil() {
    }

    public static void initialize(@NonNull Context context) {
        // The application context is used so that an Activity passed in is not held. Calling
        // initialize again reopens the same file.
        sInstance = context.getApplicationContext()
                .getSharedPreferences("com.pridalio.android.gamebase.preferences", Context.MODE_PRIVATE);
    }

    private static SharedPreferences preferences() {
        // The volatile field is read once, so the null check and the returned value are the same
        // reference.
        SharedPreferences preferences = sInstance;
        if (preferences == null) {
            throw new IllegalStateException("PreferencesUtil.sInstance == null");
        }
        return preferences;
    }

    @Nullable
    public static String getEncryptedString(@NonNull String key, @Nullable String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public static void putEncryptedString(@NonNull String key, @Nullable String value) {
        // A null value removes the key in SharedPreferences, and a later get then returns the
        // default.
        preferences().edit().putString(key, value).apply();
    }

    public static boolean getEncryptedBoolean(@NonNull String key, boolean defaultValue) {
        return preferences().getBoolean(key, defaultValue);
    }

    public static void putEncryptedBoolean(@NonNull String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public static boolean contains(@NonNull String key) {
        return preferences().contains(key);
    }

    public static void remove(@NonNull String key) {
        preferences().edit().remove(key).apply();
    }
}
