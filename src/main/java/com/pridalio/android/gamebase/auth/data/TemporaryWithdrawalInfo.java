package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A temporary withdrawal: the account is withdrawn for good at gracePeriodDate (epoch milliseconds)
 * unless it is cancelled before.
 */
public class TemporaryWithdrawalInfo extends ValueObject {
    private long gracePeriodDate;

    public long getGracePeriodDate() {
        return gracePeriodDate;
    }
}
