package com.cynovio.android;

import androidx.annotation.Nullable;

/**
 * The zone of the servers a module talks to.
 */
public enum ServiceZone {
    ALPHA,
    BETA,
    REAL;

    /**
     * Returns the zone with the given name, or the fallback when the name is null or names no zone.
     */
    public static ServiceZone toServiceZone(@Nullable String name, ServiceZone fallback) {
        if (name != null) {
            for (ServiceZone zone : values()) {
                if (zone.name().equals(name)) {
                    return zone;
                }
            }
        }
        return fallback;
    }
}
