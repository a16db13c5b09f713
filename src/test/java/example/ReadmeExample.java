package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import com.cynovio.android.push.message.CynoVioPushMessage;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.push.PushConverterKt;
import com.pridalio.android.gamebase.push.fcm.PushFcm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * The README's example: each part creates the real classes, points them at the stand-ins from
 * stubs/ that it starts on localhost, and prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {

    @Test
    public void run() throws Exception {
        logger();
        push();
    }

    private void logger() throws Exception {
    }

    private void push() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A received push message with extras, plus the game's own extra field, as the Gamebase PushMessage
        CynoVioPushMessage message = new CynoVioPushMessage("msg-1", "Gift", "A gift arrived", Map.of("stage", 3));
        System.out.println("PushMessage: " + PushConverterKt.toPushMessage(message, Map.of("source", "example")));

        // The app names the Firebase strings it must define in its manifest meta-data; here the test sets it
        Bundle metaData = new Bundle();
        metaData.putString("com.gamebase.sdk.push.firebase.resources_validate", "gcm_defaultSenderId,google_app_id");
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;
        GamebaseException error = PushFcm.INSTANCE.validate(context);
        System.out.println("FCM validation: " + (error == null ? "passed" : error));
    }
}
