package com.pridalio.android.gamebase.base.auth;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * An identity provider's adapter: set up once, then logs a user in for a caller's activity.
 * A Java type, so that Kotlin subclasses read getAdapterVersion() as adapterVersion.
 */
public interface AuthProvider {
    String getAdapterVersion();

    void initialize(Context applicationContext, AuthProviderConfiguration authProviderConfiguration);

    void login(Activity activity, LoginCallback callback);

    /**
     * Gets the provider's authorization code, or null and the error.
     */
    interface LoginCallback {
        void onLogin(@Nullable String authorizationCode, @Nullable GamebaseException exception);
    }
}
