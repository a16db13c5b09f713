/*
 * Immutable notification options assembled through Builder. build() copies the builder's current
 * values into a new object, so later setter calls on the same builder leave options already built
 * unchanged and one builder can yield several variants. Unset values default to foreground off,
 * badge on, priority 0 and no icon or sound name. ValueObject serialises the private fields to
 * JSON through Gson.
 */
package com.pridalio.android.gamebase.base.push.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * How notifications are shown. The small icon and the sound are named by their resource names (a drawable
 * and a raw resource of the app).
 */
public class GamebaseNotificationOptions extends ValueObject {
    private final boolean foregroundEnabled;
    private final boolean badgeEnabled;
    private final int priority;
    private final String smallIconName;
    private final String soundFileName;

    /**
     * The fields are copied here once, which is why later changes to the builder do not reach an
     * object already built.
     */
    private GamebaseNotificationOptions(Builder builder) {
        foregroundEnabled = builder.foregroundEnabled;
        badgeEnabled = builder.badgeEnabled;
        priority = builder.priority;
        smallIconName = builder.smallIconName;
        soundFileName = builder.soundFileName;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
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

    @Nullable
    public String getSmallIconName() {
        return smallIconName;
    }

    @Nullable
    public String getSoundFileName() {
        return soundFileName;
    }

    public static class Builder {
        private boolean foregroundEnabled;
        /**
         * This is the only option that defaults to true, so a builder with no setter calls still
         * shows badges.
         */
        private boolean badgeEnabled = true;
        private int priority;
        private String smallIconName;
        private String soundFileName;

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

        /**
         * The name is stored as given, with no check that a matching drawable exists.
         */
        public Builder setSmallIconName(@NonNull String smallIconName) {
            this.smallIconName = smallIconName;
            return this;
        }

        public Builder setSoundFileName(@NonNull String soundFileName) {
            this.soundFileName = soundFileName;
            return this;
        }

        @NonNull
        public GamebaseNotificationOptions build() {
            return new GamebaseNotificationOptions(this);
        }
    }
}
