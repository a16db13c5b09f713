/*
 * Drives startActivityForResultWithDimmed: the caller starts GamebaseDimmedActivity with request
 * code 141. Once created, the dimmed screen is translucent, fills its full-screen view with the
 * given color, and starts the target with the caller's request code and extras. Its
 * onActivityResult relays only a result for that code and then finishes. A result that asks to
 * stay alive restarts the target instead, and without extras the dimmed screen finishes at once.
 */
package com.pridalio.android.gamebase.base.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.pridalio.android.gamebase.base.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class GamebaseDimmedActivityTest {
    /**
     * Empty activity that only gives the launcher a class to start.
     */
    public static class Target extends Activity {
    }

    /**
     * Passed as the dim color and later compared with the color of the full-screen view's
     * ColorDrawable background.
     */
    private static final int DIM = 0x80112233;
    private GamebaseDimmedActivity dimmed;
    private IntentForResult target;

    @Before
    public void launch() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle extra = new Bundle();
        extra.putString("stage", "1");
        DimmedActivityLauncherKt.startActivityForResultWithDimmed(caller, Target.class, DIM, extra, 7);
        IntentForResult toDimmed = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(GamebaseDimmedActivity.class.getName(), toDimmed.intent.getComponent().getClassName());
        // The outer request code is 141 whatever code the caller gives for the target, here 7.
        assertEquals(141, toDimmed.requestCode);
        dimmed = Robolectric.buildActivity(GamebaseDimmedActivity.class, toDimmed.intent).setup().get();
        // setup runs onCreate, which starts the target; its intent is read from the dimmed
        // screen's shadow.
        target = shadowOf(dimmed).getNextStartedActivityForResult();
    }

    @Test
    public void dimsStartsTheTargetAndRelaysItsResult() {
        assertTrue(dimmed.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent}).getBoolean(0, false));
        assertEquals(DIM, ((ColorDrawable) dimmed.findViewById(R.id.activity_dimmed_fullscreen).getBackground()).getColor());
        assertEquals(Target.class.getName(), target.intent.getComponent().getClassName());
        assertEquals(7, target.requestCode);
        assertEquals("1", target.intent.getStringExtra("stage"));

        // A result for another request code, 8 here, is ignored and the screen stays open.
        dimmed.onActivityResult(8, Activity.RESULT_OK, new Intent().putExtra("code", "wrong"));
        assertFalse(dimmed.isFinishing());

        dimmed.onActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("code", "x"));
        assertTrue(dimmed.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dimmed).getResultCode());
        assertEquals("x", shadowOf(dimmed).getResultIntent().getStringExtra("code"));
    }

    @Test
    public void keepAliveStartsTheTargetAgainWithBothExtras() {
        // With KEEP_ALIVE_EXTRA set, the target starts again under code 7, with the original
        // "stage" extra and the result's "page" extra merged.
        dimmed.onActivityResult(7, Activity.RESULT_OK,
                new Intent().putExtra(DimmedActivityLauncherKt.KEEP_ALIVE_EXTRA, true).putExtra("page", "2"));
        assertFalse(dimmed.isFinishing());
        IntentForResult again = shadowOf(dimmed).getNextStartedActivityForResult();
        assertEquals(7, again.requestCode);
        assertEquals("1", again.intent.getStringExtra("stage"));
        assertEquals("2", again.intent.getStringExtra("page"));
    }

    @Test
    public void withoutExtrasItFinishes() {
        Intent bare = new Intent(Robolectric.buildActivity(Activity.class).get(), GamebaseDimmedActivity.class);
        // A bare intent names no target, so the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(GamebaseDimmedActivity.class, bare).setup().get().isFinishing());
    }
}
