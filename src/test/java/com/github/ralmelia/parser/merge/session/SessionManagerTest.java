/*
 * Exercises the SessionManager instance through its cookie prompt, the config route that serves
 * the stored cookie, and share details with and without a cookie. It also covers the loading
 * route's self-confirming dialog, deletion of queued copies, and token refresh for a changed
 * share. Every test uses the instance from getInstance, so each sets the cookie it needs first.
 * Answers from the serve routes are arrays with the status code at index 0 and an InputStream body
 * at index 2.
 */
package com.github.ralmelia.parser.merge.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.github.ralmelia.spider.Init;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {
    private final SessionManager manager = SessionManager.getInstance();

    @Before
    public void start() {
        Init.init(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void withoutCookieItAsksForOneAndServesIt() throws Exception {
        // Clearing the cookie, with the second argument true, makes resolveCached give "" and
        // raise the input dialog that type fills in below.
        manager.setCookie("", true);
        assertEquals("", manager.resolveCached("file", "share"));
        // as in SessionSpider, the typed text is fetched as a cookie link
        SessionSpiderTest.type(SessionSpiderTest.serve("b=2"));
        // The cookie is fetched and saved off the test thread, so the loop polls up to 100 times
        // at 50 ms (about five seconds) until settings holds it.
        for (int i = 0; i < 100 && manager.settings.getCookie().isEmpty(); i++) Thread.sleep(50);
        // serveConfig answers 200 with the saved cookie as the body stream, and reading all its
        // bytes must give exactly "b=2".
        Object[] answer = manager.serveConfig();
        assertEquals(200, answer[0]);
        assertEquals("b=2", new String(((InputStream) answer[2]).readAllBytes()));
    }

    @Test
    public void aShareStopsAtTheHiddenTokenRequest() {
        manager.setCookie("", true);
        // Without a cookie a detail object still comes back, only without a play url.
        assertNull(manager.getDetail("id", "share", "").getPlayUrl());
        // with a cookie the share token is asked for at a hidden address: no token, so no listing
        manager.setCookie("b=2", true);
        assertNull(manager.getDetail("id", "share", ""));
    }

    @Test
    public void theLoadingRouteAsksToConfirmAndConfirmsItselfAfterItsCountdown() throws Exception {
        // The holder is cleared first so the polling loop below waits for the dialog this request
        // creates, not one left over from an earlier test.
        DialogHolder.dialog = null;
        // the tag and mode keys are hidden (""): the mode read is the tag, not the hidden alternative mode
        Object[] answer = manager.serveLoading(Collections.singletonMap("", "tag"));
        // The route answers 404 at once while the dialog appears later, so the loop polls while
        // idling the main looper for up to about five seconds.
        assertEquals(404, answer[0]);
        for (int i = 0; i < 100 && DialogHolder.dialog == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog dialog = DialogHolder.dialog;
        assertTrue(dialog.isShowing());
        // After two seconds of looper time the dialog is still up, and after four it has closed
        // itself, which puts its countdown between two and four seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aQueuedCopyIsDeletedOnceAndLeavesTheQueue() {
        // as in SessionSpider: a hidden delete path, and every answer holds the hidden success mark
        new TitleDialogTask(manager, "copy-1", 1).run();
        new TitleDialogTask(manager, "copy-2", 1).run();
        assertEquals(1, ShadowLog.getLogsForTag("SpiderDebug").stream().filter(l -> l.msg.equals("copy-1")).count());
        assertEquals(1, ShadowLog.getLogsForTag("SpiderDebug").stream().filter(l -> l.msg.equals("copy-2")).count());
    }

    // The token request (a hidden address) fails for a new share while the last share's token holds:
    // the next refresh asks again instead of keeping the last share's token.
    @Test
    public void aFailedTokenRequestIsAskedAgainForTheNewShare() throws Exception {
        // Reflection plants state as if a token for "old-share" were valid for another hour, that
        // is now plus 3,600,000 ms.
        Field host = SessionManager.class.getDeclaredField("tokenHost"), expiry = SessionManager.class.getDeclaredField("tokenExpiry");
        host.setAccessible(true);
        expiry.setAccessible(true);
        host.set(manager, "old-share");
        expiry.set(manager, System.currentTimeMillis() + 3600_000L);
        Method refresh = SessionManager.class.getDeclaredMethod("refreshToken", String.class);
        refresh.setAccessible(true);
        // Two refreshes for "new-share" must log it twice. The failed request leaves no token for
        // it, so the unexpired old token is not taken as covering the new share.
        refresh.invoke(manager, "new-share");
        refresh.invoke(manager, "new-share");
        assertEquals(2, ShadowLog.getLogsForTag("SpiderDebug").stream().filter(l -> l.msg.equals("new-share")).count());
    }
}
