/*
 * Holds three consent flags, fixed at construction and read back through the allow methods.
 */
package com.cynovio.android.push;

/**
 * What the user agreed to receive: notifications, advertisements, and advertisements at night.
 */
public final class CynoVioPushAgreement {
    private final boolean notifications;
    private final boolean advertisements;
    /**
     * Night advertisements are a flag of their own. Nothing here ties this flag to the
     * advertisements flag, so the two can disagree.
     */
    private final boolean nightAdvertisements;

    public CynoVioPushAgreement(boolean notifications, boolean advertisements, boolean nightAdvertisements) {
        this.notifications = notifications;
        this.advertisements = advertisements;
        this.nightAdvertisements = nightAdvertisements;
    }

    public boolean allowNotifications() {
        return notifications;
    }

    public boolean allowAdvertisements() {
        return advertisements;
    }

    public boolean allowNightAdvertisements() {
        return nightAdvertisements;
    }
}
