package com.pridalio.android.gamebase.base.push.data;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A registered push token: its type, the token, whose it is, where and when it was activated, and the
 * user's agreement.
 */
public class GamebasePushTokenInfo extends ValueObject {
    private final String pushType;
    private final String token;
    private final String userId;
    private final String country;
    private final String timeZone;
    private final String activatedDateTime;
    private final String language;
    private final GamebasePushAgreement agreement;

    public GamebasePushTokenInfo(String pushType, String token, String userId, String country, String timeZone,
                                 String activatedDateTime, String language, @NonNull GamebasePushAgreement agreement) {
        this.pushType = pushType;
        this.token = token;
        this.userId = userId;
        this.country = country;
        this.timeZone = timeZone;
        this.activatedDateTime = activatedDateTime;
        this.language = language;
        this.agreement = agreement;
    }
}
