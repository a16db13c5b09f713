package com.pridalio.android.gamebase.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.auth.activity.MemberWebViewLoginActivity;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A provider whose login is its web sign-in page (an OAuth 2.0 authorization code request) shown in
 * getLoginActivityClass(). The page's address is the configured authorization URL with the service
 * id and the configured return address; what the page sends to the return address goes to the
 * caller.
 */
public abstract class WebViewAuthProvider implements AuthProvider {
    public static final String DOMAIN = WebViewAuthProvider.class.getName();
    public static final int AUTH_USER_CANCELED_LOGIN = 3001;
    public static final int AUTH_LOGIN_ERROR = 3009;

    private static final AtomicInteger nextRequestId = new AtomicInteger();
    private static final Map<Integer, LoginCallback> pendingLogins = new ConcurrentHashMap<>();

    private String serviceId;
    private AuthProviderConfiguration configuration;

    @Override
    public void initialize(Context applicationContext, AuthProviderConfiguration authProviderConfiguration) {
        configuration = authProviderConfiguration;
    }

    @Nullable
    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(@Nullable String serviceId) {
        this.serviceId = serviceId;
    }

    /**
     * The last part of the provider's package, e.g. "appleid"; its key in the launching information.
     */
    public String getProviderName() {
        String name = getClass().getPackage().getName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    public abstract Class<? extends MemberWebViewLoginActivity> getLoginActivityClass();

    /**
     * Opens the sign-in page over the activity; the callback gets the result when the page closes.
     */
    @Override
    public void login(Activity activity, LoginCallback callback) {
        String url = Uri.parse(configuration.getAuthorizationUrl()).buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", serviceId)
                .appendQueryParameter("redirect_uri", configuration.getRedirectUri())
                .build().toString();
        int requestId = nextRequestId.incrementAndGet();
        pendingLogins.put(requestId, callback);
        activity.startActivity(new Intent(activity, getLoginActivityClass())
                .putExtra(MemberWebViewLoginActivity.EXTRA_URL, url)
                .putExtra(MemberWebViewLoginActivity.EXTRA_RETURN_URL, configuration.getRedirectUri())
                .putExtra(MemberWebViewLoginActivity.EXTRA_REQUEST_ID, requestId));
    }

    /**
     * Called by the login screen as it finishes, with the address the page returned to, or null
     * when the user closed it. Hands the code, the page's error or a cancel error to the caller.
     */
    public static void onLoginFinished(int requestId, @Nullable String returnedUrl) {
        LoginCallback callback = pendingLogins.remove(requestId);
        if (callback == null) {
            return;
        }
        if (returnedUrl == null) {
            callback.onLogin(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, AUTH_USER_CANCELED_LOGIN,
                    "The user closed the login page."));
            return;
        }
        Uri uri = Uri.parse(returnedUrl);
        String code = uri.getQueryParameter("code");
        if (code != null) {
            callback.onLogin(code, null);
        } else {
            callback.onLogin(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, AUTH_LOGIN_ERROR,
                    "The login page returned error: " + uri.getQueryParameter("error")));
        }
    }
}
