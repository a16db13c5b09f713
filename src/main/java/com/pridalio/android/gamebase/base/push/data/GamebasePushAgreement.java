package com.pridalio.android.gamebase.base.push.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The user's agreement to notifications, to advertisements, and to advertisements at night.
 */
public class GamebasePushAgreement extends ValueObject {
    private final boolean pushEnabled;
    private final boolean adAgreement;
    private final boolean adAgreementNight;

    public GamebasePushAgreement(boolean pushEnabled, boolean adAgreement, boolean adAgreementNight) {
        this.pushEnabled = pushEnabled;
        this.adAgreement = adAgreement;
        this.adAgreementNight = adAgreementNight;
    }
}
