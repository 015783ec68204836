/*
 * Walks one Thunder through init, detailContent and playerContent under Robolectric. It checks
 * that init stores its settings in the SearchEngine singleton even though init throws, and what
 * the other two calls then give.
 */
package com.github.ralmelia.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;

import com.github.ralmelia.parser.merge.session.SearchEngine;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ThunderTest {
    // sync stores the account and logs in, where the hidden url pattern (no group 1) stops init; the hidden share
    // pattern has no group 1 either, and every play id starts with the hidden marker of an unplayable id
    @Test
    public void initLogsInWithTheSettingsThenDetailAndPlayerStopAtHiddenStrings() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Init.init(activity);
        Thunder thunder = new Thunder();
        String settings = "{\"thunder_username\":\"me\",\"thunder_password\":\"pw\",\"thunder_captchatoken\":\"c\"}";
        // The captcha token becomes the client token, and the username and password go to the
        // drive config. All of this happens before the exception leaves init, so the checks below
        // see the values.
        assertEquals("No group 1", assertThrows(IndexOutOfBoundsException.class, () -> thunder.init(activity, settings)).getMessage());
        SearchEngine engine = SearchEngine.getInstance();
        assertEquals("c", engine.getClient().getToken());
        assertEquals("me", engine.getDriveConfig().getUsername());
        assertEquals("pw", engine.getDriveConfig().getPassword());
        assertEquals("No group 1", assertThrows(IndexOutOfBoundsException.class, () -> thunder.detailContent(Collections.singletonList("link"))).getMessage());
        // vipFlags is null here, so playerContent must answer without reading it.
        assertEquals("", new JSONObject(thunder.playerContent("flag", "share+file+code", null)).getString("url"));
    }
}
