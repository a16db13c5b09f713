/*
 * Saves one set of default notification options to a private SharedPreferences file and rebuilds
 * it on request. setDefaultOptions writes all five values in a single apply, which updates memory
 * at once and writes to disk in the background. getDefaultOptions treats the presence of the
 * priority key as the sign that options were saved.
 */
package com.cynovio.android.push.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The notification options an app registers as its default, kept in the app's preferences.
 */
public final class CynoVioNotification {
    private static final String PREFERENCES = "com.cynovio.android.push.notification";
    private static final String FOREGROUND = "foregroundEnabled";
    private static final String BADGE = "badgeEnabled";
    private static final String PRIORITY = "priority";
    private static final String SMALL_ICON = "smallIcon";
    private static final String SOUND = "sound";

    private CynoVioNotification() {
    }

    public static void setDefaultOptions(@NonNull Context context, @NonNull CynoVioNotificationOptions options) {
        Uri sound = options.getSound();
        // Passing a null sound to putString removes the key, so a later read falls back to null
        // and the system's sound.
        preferences(context).edit()
                .putBoolean(FOREGROUND, options.isForegroundEnabled())
                .putBoolean(BADGE, options.isBadgeEnabled())
                .putInt(PRIORITY, options.getPriority())
                .putInt(SMALL_ICON, options.getSmallIcon())
                .putString(SOUND, sound == null ? null : sound.toString())
                .apply();
    }

    /**
     * The options registered for the app, or null when none were.
     */
    @Nullable
    public static CynoVioNotificationOptions getDefaultOptions(@NonNull Context context) {
        SharedPreferences preferences = preferences(context);
        // Priority serves as the marker because every save writes it. If it is absent, nothing was
        // ever saved and null is returned.
        if (!preferences.contains(PRIORITY)) {
            return null;
        }
        String sound = preferences.getString(SOUND, null);
        // These fallbacks match newDefaultOptions (false, true, 0, 0, null) and apply only to keys
        // that are absent.
        return new CynoVioNotificationOptions(
                preferences.getBoolean(FOREGROUND, false),
                preferences.getBoolean(BADGE, true),
                preferences.getInt(PRIORITY, 0),
                preferences.getInt(SMALL_ICON, 0),
                sound == null ? null : Uri.parse(sound));
    }

    private static SharedPreferences preferences(Context context) {
        // The application context makes every caller's context reach the same preferences file.
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
