/*
 * Holds the fields of a registered push token exactly as the constructor receives them, read back
 * through getters. Nothing is validated, parsed or normalised, so country, time zone, language and
 * activation time stay in whatever string form the caller used.
 */
package com.cynovio.android.push;

import androidx.annotation.NonNull;

/**
 * A push token as registered for a user, with the time it was activated and the user's agreement.
 */
public final class TokenInfo {
    private final String pushType;
    private final String token;
    private final String userId;
    private final String country;
    private final String timeZone;
    /**
     * Kept as a string; no date format is enforced or parsed here.
     */
    private final String activatedDateTime;
    private final String language;
    private final CynoVioPushAgreement agreement;

    public TokenInfo(String pushType, String token, String userId, String country, String timeZone,
                     String activatedDateTime, String language, @NonNull CynoVioPushAgreement agreement) {
        this.pushType = pushType;
        this.token = token;
        this.userId = userId;
        this.country = country;
        this.timeZone = timeZone;
        this.activatedDateTime = activatedDateTime;
        this.language = language;
        this.agreement = agreement;
    }

    public String getPushType() {
        return pushType;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getCountry() {
        return country;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getActivatedDateTime() {
        return activatedDateTime;
    }

    public String getLanguage() {
        return language;
    }

    @NonNull
    public CynoVioPushAgreement getAgreement() {
        return agreement;
    }
}
