package com.pridalio.android.gamebase;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.PreferencesUtil;

/**
 * The SDK's public face; here only what the internal report asks of it.
 */
public final class Gamebase {
    private Gamebase() {
    }

    /**
     * The provider of the last login, as the login flow stored it under "auth_last_logged_in_provider".
     */
    @Nullable
    public static String getLastLoggedInProvider() {
        return PreferencesUtil.getEncryptedString("auth_last_logged_in_provider", null);
    }
}
