package example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example: each part creates the real classes, points them at the stand-ins from
 * stubs/ that it starts on localhost, and prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {

    @Test
    public void run() throws Exception {
        logger();
        ui();
    }

    private void logger() throws Exception {
    }

    private void ui() throws Exception {
        com.pridalio.android.gamebase.auth.WebViewAuthProvider provider =
                (com.pridalio.android.gamebase.auth.WebViewAuthProvider)
                        com.pridalio.android.gamebase.auth.appleid.AuthProviderFactory.create();
        String returnUrl = "https://game.example/appleid/return";
        provider.initialize(org.robolectric.RuntimeEnvironment.getApplication(),
                new com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration(
                        "{\"launching\":{\"app\":{\"idP\":{\"appleid\":{\"serviceId\":\"example.sid\"}}}}}",
                        "https://signin.example/authorize", returnUrl));
        android.app.Activity caller = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        provider.login(caller, (code, error) -> System.out.println("ui: code=" + code + " error=" + error));
        com.pridalio.android.gamebase.auth.activity.MemberWebViewLoginActivity screen = org.robolectric.Robolectric
                .buildActivity(provider.getLoginActivityClass(), org.robolectric.Shadows.shadowOf(caller).getNextStartedActivity())
                .setup().get();
        System.out.println("ui: sign-in page " + org.robolectric.Shadows.shadowOf(screen.getWebView()).getLastLoadedUrl());
        // Robolectric's WebView loads nothing: play the page's redirect to the return address.
        org.robolectric.Shadows.shadowOf(screen.getWebView()).getWebViewClient()
                .shouldOverrideUrlLoading(screen.getWebView(), returnUrl + "?code=example-code");
    }
}
