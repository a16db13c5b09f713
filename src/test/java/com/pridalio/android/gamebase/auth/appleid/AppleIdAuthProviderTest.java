/*
 * Checks the web-view sign-in provider that AuthProviderFactory makes. initialize takes the
 * service id from the launching JSON unless one was set first, and login starts
 * AppleIdWebLoginActivity, which loads the authorize page with client_id and redirect_uri.
 * Robolectric loads no pages, so the tests play the page's redirect through the screen's
 * WebViewClient. They then check that the screen finishes and what the login callback stored in
 * the code and error arrays.
 */
package com.pridalio.android.gamebase.auth.appleid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.view.View;

import com.pridalio.android.gamebase.auth.WebViewAuthProvider;
import com.pridalio.android.gamebase.auth.appleid.activity.AppleIdWebLoginActivity;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppleIdAuthProviderTest {
    /**
     * Carries its own query, so the redirects in these tests add their parameters after "&" and
     * keep that query.
     */
    private static final String RETURN = "https://game.test/appleid/return?app=42";
    /**
     * The service id sits at launching.app.idP.appleid.serviceId.
     */
    private static final String LAUNCHING = "{\"launching\":{\"app\":{\"idP\":{\"appleid\":{\"serviceId\":\"test.sid\"}}}}}";
    private WebViewAuthProvider provider;
    /**
     * One-element arrays let the login lambda write results that the test reads afterwards; both
     * stay null until the callback runs.
     */
    private final String[] code = new String[1];
    private final GamebaseException[] error = new GamebaseException[1];

    @Before
    public void create() {
        provider = (WebViewAuthProvider) AuthProviderFactory.create();
    }

    /**
     * The configuration takes the launching JSON, the authorize address and the return address, in
     * that order.
     */
    private void initialize() {
        provider.initialize(RuntimeEnvironment.getApplication(),
                new AuthProviderConfiguration(LAUNCHING, "https://signin.test/authorize", RETURN));
    }

    /**
     * Robolectric records the caller's started intent instead of launching it, so the login screen
     * is built from that intent by hand.
     */
    private AppleIdWebLoginActivity login() {
        initialize();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        provider.login(caller, (c, e) -> { code[0] = c; error[0] = e; });
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(AppleIdWebLoginActivity.class, intent).setup().get();
    }

    @Test
    public void factoryMakesNewProvidersThatTakeTheServiceIdFromLaunchingInfo() {
        assertNotSame(provider, AuthProviderFactory.create());
        initialize();
        assertEquals("test.sid", provider.getServiceId());
        // The first log line under the "AuthAppleId" tag must end with the version, so initialize
        // logs that line before any other under this tag.
        assertTrue(ShadowLog.getLogsForTag("AuthAppleId").get(0).msg.endsWith("Version: 2.43.0"));
    }

    @Test
    public void configuredServiceIdIsKept() {
        // A service id set before initialize is not replaced by the one in the launching JSON.
        provider.setServiceId("own.sid");
        initialize();
        assertEquals("own.sid", provider.getServiceId());
    }

    @Test
    public void redirectWithCodeHandsTheCodeToTheCaller() {
        AppleIdWebLoginActivity screen = login();
        Uri page = Uri.parse(shadowOf(screen.getWebView()).getLastLoadedUrl());
        assertEquals("test.sid", page.getQueryParameter("client_id"));
        assertEquals(RETURN, page.getQueryParameter("redirect_uri"));
        assertEquals(R.drawable.appleid_login_close_button, shadowOf(screen.getCloseButton().getDrawable()).getCreatedFromResId());
        View loading = screen.getLoadingView().getView();
        // While the page loads, the loading view is shown and its frame animation is running.
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertTrue(((AnimationDrawable) ((android.widget.ImageView) loading).getDrawable()).isRunning());

        // The page's part: it redirects to the return address, its query kept, with a code.
        shadowOf(screen.getWebView()).getWebViewClient().shouldOverrideUrlLoading(screen.getWebView(), RETURN + "&code=c0de");
        // A redirect to the return address carrying a code finishes the screen and passes the code
        // with a null error.
        assertTrue(screen.isFinishing());
        assertEquals("c0de", code[0]);
        assertNull(error[0]);
    }

    @Test
    public void redirectWithErrorHandsThePageErrorToTheCaller() {
        AppleIdWebLoginActivity screen = login();
        shadowOf(screen.getWebView()).getWebViewClient().shouldOverrideUrlLoading(screen.getWebView(), RETURN + "&error=access_denied");
        assertTrue(screen.isFinishing());
        assertNull(code[0]);
        assertEquals(WebViewAuthProvider.AUTH_LOGIN_ERROR, error[0].getCode());
        // The page's error value appears in the message and the code is AUTH_LOGIN_ERROR, while no
        // code is passed.
        assertTrue(error[0].getMessage().contains("access_denied"));
    }

    @Test
    public void closeButtonCancels() {
        AppleIdWebLoginActivity screen = login();
        // Closing by hand is reported as a user cancel rather than as a login error.
        screen.getCloseButton().performClick();
        assertTrue(screen.isFinishing());
        assertNull(code[0]);
        assertEquals(WebViewAuthProvider.AUTH_USER_CANCELED_LOGIN, error[0].getCode());
    }
}
