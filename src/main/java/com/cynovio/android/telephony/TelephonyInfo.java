package com.cynovio.android.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

import androidx.annotation.Nullable;

import java.util.Locale;

public final class TelephonyInfo {
    private TelephonyInfo() {
    }

    /**
     * The SIM provider's country code in upper case; null or empty when there is no SIM.
     */
    @Nullable
    public static String getSimCountryIso(Context context) {
        final TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String iso = manager != null ? manager.getSimCountryIso() : null;
        return iso != null ? iso.toUpperCase(Locale.ROOT) : null;
    }
}
