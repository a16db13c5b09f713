package com.pridalio.android.gamebase.base.auth;

import androidx.annotation.Nullable;

/**
 * What a provider is set up with: the launching information (JSON text), the address of the
 * provider's sign-in page and the return address the page redirects to with its result.
 */
public class AuthProviderConfiguration {
    private final String launchingInfo;
    private final String authorizationUrl;
    private final String redirectUri;

    public AuthProviderConfiguration(@Nullable String launchingInfo, String authorizationUrl, String redirectUri) {
        this.launchingInfo = launchingInfo;
        this.authorizationUrl = authorizationUrl;
        this.redirectUri = redirectUri;
    }

    @Nullable
    public String getLaunchingInfo() {
        return launchingInfo;
    }

    public String getAuthorizationUrl() {
        return authorizationUrl;
    }

    public String getRedirectUri() {
        return redirectUri;
    }
}
