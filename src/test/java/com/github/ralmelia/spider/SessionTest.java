/*
 * Checks that Session.init puts the cookie from its JSON settings into SessionSpider's prefs. It
 * then checks that playerContent answers JSON whose url field is empty for a two-part play id.
 */
package com.github.ralmelia.spider;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.github.ralmelia.parser.merge.session.SessionSpider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    // the settings' keys are hidden (""): every setting reads the one value, the cookie among them; every play id
    // starts with the hidden marker of an unplayable id, so the player answer is the empty one
    @Test
    public void initHandsTheCookieToTheClientAndThePlayerAnswersThroughIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Init.init(activity);
        // SessionSpider is a singleton shared across tests, so its cookie is overwritten before
        // init; the check below then depends on this init alone.
        SessionSpider.getInstance().setCookie("", true);
        Session session = new Session();
        session.init(activity, "{\"\":\"c=3\"}");
        assertEquals("c=3", SessionSpider.getInstance().prefs.getCookie());
        assertEquals("", new JSONObject(session.playerContent("flag", "share+file", null)).getString("url"));
    }
}
