/*
 * Checks that Notice.init puts up an AlertDialog whose message is the given text. It is given an
 * activity that Robolectric has already set up and that was passed to Init.init.
 */
package com.github.ralmelia.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    @Test
    public void initShowsItsMessageOverTheHostActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Init.init(activity);
        new Notice().init(activity, "maintenance tonight");
        // Idling the main looper runs any work queued on it before the checks, so
        // getLatestAlertDialog also sees a dialog shown from a posted task.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("maintenance tonight", shadowOf(dialog).getMessage());
    }
}
