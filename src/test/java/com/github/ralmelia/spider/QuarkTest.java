/*
 * Runs Quark against the shared SessionManager singleton under Robolectric. @Before gives every
 * test an activity that has been passed to Init.init. One test checks that init moves a cookie
 * from its JSON settings into SessionManager; the other checks that a share link makes
 * detailContentVodPlayList throw.
 */
package com.github.ralmelia.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;

import com.github.ralmelia.parser.merge.session.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class QuarkTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Quark quark = new Quark();

    @Before
    public void start() {
        Init.init(activity);
    }

    @Test
    public void initHandsTheExtsCookieToTheClient() throws Exception {
        // The singleton outlives each test, so its cookie is overwritten first; the later check
        // then sees only what this init wrote.
        SessionManager.getInstance().setCookie("", true);
        // the settings' keys are hidden (""): every setting reads the one value
        quark.init(activity, "{\"\":\"c=3\"}");
        // The third element of serveConfig's array is read as an InputStream holding the stored
        // cookie.
        assertEquals("c=3", new String(((InputStream) SessionManager.getInstance().serveConfig()[2]).readAllBytes()));
    }

    @Test
    public void aShareLinkStopsAtTheHiddenSharePattern() {
        // the hidden pattern ("") matches every link but has no group to hold the share id
        IndexOutOfBoundsException stop = assertThrows(IndexOutOfBoundsException.class, () -> quark.detailContentVodPlayList(Collections.singletonList("link")));
        assertEquals("No group 1", stop.getMessage());
    }
}
