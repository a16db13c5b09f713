/*
 * Checks the PushConverterKt functions that convert between CynoVio push types and Gamebase push
 * types. Message, action and token results are read by parsing their toString output as JSON, so
 * those results must print as JSON objects; notification options are compared through getters or
 * toString. Icon and sound names turn into resource ids and back using the context's resources. An
 * unknown icon name falls back to the default options registered for the context.
 */
package com.pridalio.android.gamebase.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cynovio.android.push.CynoVioPushAgreement;
import com.cynovio.android.push.TokenInfo;
import com.cynovio.android.push.listener.PushAction;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.notification.CynoVioNotification;
import com.cynovio.android.push.notification.CynoVioNotificationOptions;
import com.pridalio.android.gamebase.base.R;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushConverterTest {
    /**
     * The test application's resources hold push_test_icon and push_test_sound, which the option
     * conversions look up by name.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Parses toString output, so any converted object checked here must print as JSON.
     */
    private static JSONObject json(Object value) throws Exception {
        return new JSONObject(value.toString());
    }

    @Test
    public void pushMessageCarriesIdTitleBodyAndMergedExtras() throws Exception {
        CynoVioPushMessage message = new CynoVioPushMessage("m1", "Title", "Body", Map.of("stage", 3));
        JSONObject result = json(PushConverterKt.toPushMessage(message, Map.of("from", "game")));
        assertEquals("m1", result.getString("id"));
        assertEquals("Title", result.getString("title"));
        assertEquals("Body", result.getString("body"));
        // extras comes out as a string holding JSON, not as a nested object, so it is parsed a
        // second time; it holds the message's extras and the extra field together.
        JSONObject extras = new JSONObject(result.getString("extras"));
        assertEquals(3, extras.getInt("stage"));
        assertEquals("game", extras.getString("from"));
    }

    @Test
    public void extraFieldWinsOverAMessageExtraOfTheSameKey() throws Exception {
        CynoVioPushMessage message = new CynoVioPushMessage("m1", null, null, Map.of("k", "message"));
        // Both maps use key "k" and the extra field's value replaces the message's; the null title
        // leaves no "title" key at all.
        JSONObject result = json(PushConverterKt.toPushMessage(message, Map.of("k", "extraField")));
        assertEquals("extraField", new JSONObject(result.getString("extras")).getString("k"));
        assertFalse(result.has("title"));
    }

    @Test
    public void pushActionCarriesTypeMessageAndUserText() throws Exception {
        CynoVioPushMessage message = new CynoVioPushMessage("m2", "T", null, Map.of("a", "x"));
        // REPLY shows up as the enum name, and the message is nested as an object whose extras are
        // again a JSON string.
        JSONObject result = json(PushConverterKt.toPushAction(new PushAction(PushAction.ActionType.REPLY, message, "hi")));
        assertEquals("REPLY", result.getString("actionType"));
        assertEquals("m2", result.getJSONObject("message").getString("id"));
        assertEquals("x", new JSONObject(result.getJSONObject("message").getString("extras")).getString("a"));
        assertEquals("hi", result.getString("userText"));
    }

    @Test
    public void tokenInfoAndAgreementKeepTheirFieldsInOrder() throws Exception {
        TokenInfo info = new TokenInfo("FCM", "tok", "u1", "KR", "Asia/Seoul", "2024-01-02T03:04:05Z", "ko",
                new CynoVioPushAgreement(true, false, true));
        JSONObject result = json(PushConverterKt.toGamebasePushTokenInfo(info));
        // One assertion checks all seven strings, so any two fields swapped in the conversion,
        // such as country and timeZone, fail it.
        assertEquals("FCM|tok|u1|KR|Asia/Seoul|2024-01-02T03:04:05Z|ko", String.join("|", result.getString("pushType"),
                result.getString("token"), result.getString("userId"), result.getString("country"),
                result.getString("timeZone"), result.getString("activatedDateTime"), result.getString("language")));
        // An exact string match also checks key order: the three booleans keep the order given to
        // the agreement constructor.
        assertEquals("{\"pushEnabled\":true,\"adAgreement\":false,\"adAgreementNight\":true}",
                result.getJSONObject("agreement").toString());
    }

    @Test
    public void iconAndSoundNamesBecomeResourceIds() {
        GamebaseNotificationOptions options = GamebaseNotificationOptions.newBuilder().enableForeground(true)
                .enableBadge(false).setPriority(-1).setSmallIconName("push_test_icon")
                .setSoundFileName("push_test_sound").build();
        CynoVioNotificationOptions result = PushConverterKt.toCynoVioNotificationOptions(options, context);
        assertTrue(result.isForegroundEnabled());
        assertFalse(result.isBadgeEnabled());
        assertEquals(-1, result.getPriority());
        // The icon name resolves to its drawable id, and the sound becomes a Uri whose path is "/"
        // followed by the raw resource id.
        assertEquals(R.drawable.push_test_icon, result.getSmallIcon());
        assertEquals("/" + R.raw.push_test_sound, result.getSound().getPath());
    }

    @Test
    public void defaultOptionsGiveNoIconOrSoundName() {
        GamebaseNotificationOptions result = PushConverterKt.toGamebaseNotificationOptions(
                CynoVioNotificationOptions.newDefaultOptions().buildUpon().setPriority(1).build(), context);
        assertEquals(1, result.getPriority());
        assertTrue(result.isBadgeEnabled());
        assertNull(result.getSmallIconName());
        assertNull(result.getSoundFileName());
    }

    @Test
    public void anUnknownIconNameKeepsTheRegisteredDefault() {
        // Registers a default holding push_test_icon for this context; "no_such_icon" matches no
        // drawable, so the converted options keep the registered icon.
        CynoVioNotification.setDefaultOptions(context, CynoVioNotificationOptions.newDefaultOptions().buildUpon()
                .setSmallIcon(R.drawable.push_test_icon).build());
        GamebaseNotificationOptions options = GamebaseNotificationOptions.newBuilder()
                .setSmallIconName("no_such_icon").build();
        assertEquals(R.drawable.push_test_icon,
                PushConverterKt.toCynoVioNotificationOptions(options, context).getSmallIcon());
    }

    @Test
    public void notificationOptionsSurviveTheRoundTrip() {
        GamebaseNotificationOptions options = GamebaseNotificationOptions.newBuilder().enableForeground(true)
                .setPriority(2).setSmallIconName("push_test_icon").setSoundFileName("push_test_sound").build();
        GamebaseNotificationOptions back = PushConverterKt.toGamebaseNotificationOptions(
                PushConverterKt.toCynoVioNotificationOptions(options, context), context);
        // Names become ids and then names again; equal toString output shows each printed field
        // came back unchanged.
        assertEquals(options.toString(), back.toString());
    }
}
