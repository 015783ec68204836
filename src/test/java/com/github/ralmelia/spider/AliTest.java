/*
 * Tests the Ali spider's init, its player answer and its share-link parsing, with a client account
 * placed in the shared DialogHolder. tearDown puts every DialogHolder setting back to null, empty
 * or false, so that what one test sets does not reach another.
 */
package com.github.ralmelia.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;

import com.github.ralmelia.parser.merge.model.Account;
import com.github.ralmelia.parser.merge.session.DialogHolder;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AliTest {
    @After
    public void tearDown() {
        // setBaseUrl is static while the other setters go through the instance, and both kinds are
        // reset here.
        DialogHolder holder = DialogHolder.getInstance();
        holder.setHost(null);
        holder.setReferer("");
        holder.setVerbose(false);
        holder.setEnabled(false);
        holder.setUseProxy(false);
        DialogHolder.setBaseUrl(null);
    }

    // The thread-count preference's hidden default ("") stops init in parsePage. Every play id starts with the
    // hidden marker of an unplayable id, so the player answer is the empty one.
    @Test
    public void initStopsAtTheHiddenPreferenceDefaultAndThePlayerAnswersThroughTheClient() throws Exception {
        Init.init(Robolectric.buildActivity(Activity.class).setup().get());
        DialogHolder holder = DialogHolder.getInstance();
        // An account parsed from JSON with user token "t" is placed on the holder before the
        // spider is built, and the player answer then goes through that client.
        holder.client = Account.parse("{\"user\":{\"token\":\"t\"}}");
        Ali ali = new Ali();
        // init is expected to stop with a NumberFormatException, and the message confirms that the
        // empty string was the input being parsed.
        NumberFormatException stop = assertThrows(NumberFormatException.class, () -> ali.init(Init.context(), "{\"\":\"true\"}"));
        assertEquals("For input string: \"\"", stop.getMessage());
        // The play id joins share and file with '+', and the answer is JSON whose url field is the
        // empty string.
        String answer = ali.playerContent("flag", "share+file", null);
        assertEquals("", JsonParser.parseString(answer).getAsJsonObject().get("url").getAsString());
    }

    @Test
    public void aShareLinkStopsAtTheHiddenSharePattern() {
        // the hidden pattern ("") matches every link but has no group to hold the share key
        IndexOutOfBoundsException stop = assertThrows(IndexOutOfBoundsException.class, () -> new Ali().detailContentVodPlayList(Collections.singletonList("link")));
        // This message comes from Matcher.group(1) on a pattern that has no groups.
        assertEquals("No group 1", stop.getMessage());
    }
}
