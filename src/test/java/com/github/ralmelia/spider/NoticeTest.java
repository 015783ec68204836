package com.github.ralmelia.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.github.ralmelia.parser.merge.session.DebugRunTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    @Test
    public void showsTheNoticeOnTheForegroundActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Init.init(activity);
        Notice notice = new Notice();
        notice.msg = "maintenance tonight";
        new DebugRunTask(3, notice).run();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("maintenance tonight", shadowOf(dialog).getMessage());
    }
}
