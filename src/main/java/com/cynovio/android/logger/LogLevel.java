/*
 * Fixed set of named log levels with numeric priorities, looked up by name through a static
 * registry. The private constructor checks its arguments and registers each level, so a name can
 * be registered only once. Lookups upper-case the name with Locale.ROOT; toLevel falls back to a
 * default, while valueOf throws.
 */
package com.cynovio.android.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class LogLevel {
    /**
     * Must be declared above the constants: static fields initialize in source order, and each
     * constant's constructor writes to this map.
     */
    private static final ConcurrentMap<String, LogLevel> registry = new ConcurrentHashMap<>();

    public static final LogLevel DEBUG = new LogLevel("DEBUG", 0);
    public static final LogLevel INFO = new LogLevel("INFO", 1);
    public static final LogLevel WARN = new LogLevel("WARN", 2);
    public static final LogLevel ERROR = new LogLevel("ERROR", 3);
    public static final LogLevel FATAL = new LogLevel("FATAL", 4);
    public static final LogLevel NONE = new LogLevel("NONE", 5);

    private final String name;
    private final int priority;

    private LogLevel(@NonNull String name, int priority) {
        Validate.notNullOrEmpty(name, "Name cannot be null or empty.");

        if (priority < 0) {
            throw new IllegalArgumentException("Priority must not be less than zero.");
        }

        this.name = name;
        this.priority = priority;

        // putIfAbsent returns the existing level for a taken name, which turns a duplicate into an
        // IllegalStateException.
        LogLevel level = registry.putIfAbsent(name, this);
        if (level != null) {
            throw new IllegalStateException("Level " + name + " has already benn defined.");
        }
    }

    public String name() {
        return name;
    }

    public int priority() {
        return priority;
    }

    /**
     * Strict comparison: INFO (1) is less than WARN (2), while WARN against WARN gives false.
     */
    public boolean isLessPriorityThan(@NonNull LogLevel other) {
        return priority < other.priority;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (other == null) {
            return false;
        } else if (getClass() != other.getClass()) {
            return false;
        } else if (this == other) {
            return true;
        }

        LogLevel obj = (LogLevel) other;
        return name.equals(obj.name) && priority == obj.priority;
    }

    @Override
    public int hashCode() {
        // Uses the name only, which stays consistent with equals since equal levels share a name.
        return name.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return name;
    }

    @NonNull
    public static LogLevel toLevel(@NonNull String name, @NonNull LogLevel defaultLevel) {
        // Example: "warn" becomes "WARN" and returns WARN, while "verbose" returns defaultLevel.
        LogLevel level = registry.get(name.toUpperCase(Locale.ROOT));
        if (level != null) {
            return level;
        }

        return defaultLevel;
    }

    @NonNull
    public static LogLevel valueOf(@NonNull String name) {
        LogLevel level = registry.get(name.toUpperCase(Locale.ROOT));
        if (level == null) {
            throw new IllegalArgumentException("Unknown level constant [" + name + "].");
        }

        return level;
    }
}
