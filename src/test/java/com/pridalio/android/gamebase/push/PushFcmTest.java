/*
 * Checks PushFcm.validate, which reads a comma-separated list of string resource names from the
 * app's meta-data and looks up each one. It returns null when all are defined. Otherwise it
 * returns a 5999 error that names the missing string, and it also returns 5999 when the package
 * info cannot be read.
 */
package com.pridalio.android.gamebase.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.push.fcm.PushFcm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushFcmTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes the list into Robolectric's package info for this app, so validate reads it as
     * manifest meta-data.
     */
    private GamebaseException validateWith(String names) {
        Bundle metaData = new Bundle();
        metaData.putString("com.gamebase.sdk.push.firebase.resources_validate", names);
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;
        return PushFcm.INSTANCE.validate(context);
    }

    @Test
    public void validatePassesWhenEveryListedStringIsDefined() {
        // Both names are defined in the test resources, so no error comes back.
        assertNull(validateWith("gcm_defaultSenderId,google_app_id"));
        assertEquals("2.43.0", PushFcm.INSTANCE.getAdapterVersion());
    }

    @Test
    public void aMissingListedStringGives5999WithItsName() {
        // project_id is not defined, so the message names it in quotes while the two defined names
        // pass.
        GamebaseException e = validateWith("gcm_defaultSenderId,project_id,google_app_id");
        assertEquals(5999, e.getCode());
        assertTrue(e.getMessage(), e.getMessage().contains("'project_id'"));
    }

    @Test
    public void unreadablePackageInfoGives5999() {
        // Reports a package name that Robolectric does not know, so reading its package info
        // fails.
        Context unknownPackage = new ContextWrapper(context) {
            @Override
            public String getPackageName() {
                return "no.such.app";
            }
        };
        assertEquals(5999, PushFcm.INSTANCE.validate(unknownPackage).getCode());
    }
}
