package com.cynovio.android.push.notification;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * How notifications are shown: in the foreground or not, with a badge or not, their priority, the small
 * icon (a drawable id, 0 for the app's icon) and the sound (null for the system's).
 */
public final class CynoVioNotificationOptions {
    private final boolean foregroundEnabled;
    private final boolean badgeEnabled;
    private final int priority;
    private final int smallIcon;
    private final Uri sound;

    CynoVioNotificationOptions(boolean foregroundEnabled, boolean badgeEnabled, int priority, int smallIcon,
                               @Nullable Uri sound) {
        this.foregroundEnabled = foregroundEnabled;
        this.badgeEnabled = badgeEnabled;
        this.priority = priority;
        this.smallIcon = smallIcon;
        this.sound = sound;
    }

    /**
     * Not shown while the app is in the foreground, with a badge, default priority, the app's icon and the
     * system's sound.
     */
    @NonNull
    public static CynoVioNotificationOptions newDefaultOptions() {
        return new CynoVioNotificationOptions(false, true, 0, 0, null);
    }

    @NonNull
    public Builder buildUpon() {
        return new Builder(this);
    }

    public boolean isForegroundEnabled() {
        return foregroundEnabled;
    }

    public boolean isBadgeEnabled() {
        return badgeEnabled;
    }

    public int getPriority() {
        return priority;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    @Nullable
    public Uri getSound() {
        return sound;
    }

    public static final class Builder {
        private boolean foregroundEnabled;
        private boolean badgeEnabled;
        private int priority;
        private int smallIcon;
        private Uri sound;

        Builder(CynoVioNotificationOptions options) {
            foregroundEnabled = options.foregroundEnabled;
            badgeEnabled = options.badgeEnabled;
            priority = options.priority;
            smallIcon = options.smallIcon;
            sound = options.sound;
        }

        public Builder enableForeground(boolean enable) {
            foregroundEnabled = enable;
            return this;
        }

        public Builder enableBadge(boolean enable) {
            badgeEnabled = enable;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setSmallIcon(int smallIcon) {
            this.smallIcon = smallIcon;
            return this;
        }

        /**
         * The sound is the app's raw resource: android.resource://&lt;package&gt;/&lt;rawId&gt;.
         */
        public Builder setSound(@NonNull Context context, int rawId) {
            sound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + rawId);
            return this;
        }

        @NonNull
        public CynoVioNotificationOptions build() {
            return new CynoVioNotificationOptions(foregroundEnabled, badgeEnabled, priority, smallIcon, sound);
        }
    }
}
