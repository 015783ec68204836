/*
 * Drives SearchEngine under Robolectric through its login dialogs, share lookup, play-link
 * resolution and the queue of saved copies waiting to be deleted. Each test builds its own engine,
 * and loggedIn recreates the state after a login by syncing the engine and giving its client a
 * blank AuthToken. Dialogs are driven through ShadowAlertDialog, and the main looper is idled
 * after each click so that posted work runs before the assertions.
 */
package com.github.ralmelia.parser.merge.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.github.ralmelia.parser.merge.drive.AuthToken;
import com.github.ralmelia.parser.merge.drive.CaptchaResult;
import com.github.ralmelia.spider.Init;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SearchEngineTest {
    private Activity activity;

    @Before
    public void setUp() {
        // Init.init receives a started activity, and the captcha test later reads the next started
        // intent from this same activity's shadow.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Init.init(activity);
    }

    // an engine with its client and a (blank) session, as after a login
    private static SearchEngine loggedIn() {
        SearchEngine engine = new SearchEngine();
        // The order is sync first, then the client's user info, the same two steps the
        // copy-deletion test takes by hand.
        engine.sync();
        engine.getClient().setUserInfo(new AuthToken());
        return engine;
    }

    // The captcha dialog opens the verification url it shows; the titled input hands the typed value to the engine
    // (its type is one of the caller's hidden names, "" here).
    @Test
    public void theLoginDialogsOpenTheCaptchaUrlAndTakeTheTypedAccount() {
        SearchEngine engine = new SearchEngine();
        LoginDialog login = new LoginDialog(engine);
        // The dialog task runs directly on the test thread with code 1 and a captcha result whose
        // url is a local address. Pressing the positive button and idling the looper should start
        // an intent whose data is exactly that url.
        new DialogTask(login, CaptchaResult.parse("{\"url\":\"http://localhost/verify\"}"), 1).run();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("http://localhost/verify"), shadowOf(activity).getNextStartedActivity().getData());
        // The second dialog is the titled input. Its EditText is the first child of the dialog's
        // view, and the typed " me " comes back trimmed, so getUserId reads "me".
        login.showTitledInput("");
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(input).getView()).getChildAt(0)).setText(" me ");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("me", engine.getUserId());
    }

    // A share is listed only for an account; with one, its info request never leaves (hidden url, method and header
    // names), and with hidden route names the default route is the one play source.
    @Test
    public void aShareIsListedOnlyWithAnAccount() {
        // A fresh engine still returns an object, only with a null play url. The logged-in engine
        // with user "me" returns null outright.
        assertNull(new SearchEngine().searchVideo("page", "share", "", "code").getPlayUrl());
        SearchEngine engine = loggedIn();
        engine.setUserId("me");
        assertNull(engine.searchVideo("page", "share", "", "code"));
        // With route order "ab" the variants collapse to the single input id, so the list holds
        // just "id".
        engine.setRouteOrder("ab");
        assertEquals(Collections.singletonList("id"), engine.buildUrlVariants("id"));
    }

    // No play link without a captcha token.
    @Test
    public void noPlayLinkWithoutACaptchaToken() {
        SearchEngine engine = loggedIn();
        // The blank AuthToken carries no captcha token, so both the resolve path and the lookup
        // path give null rather than a link.
        assertNull(engine.resolvePlayUrl("file", "share", "code"));
        assertNull(engine.lookupPlayUrl("file", "share", "code"));
    }

    // A saved copy stays queued while its delete fails, and leaves the queue on an answer without an error
    // (hidden url and header names make every answer "", which carries none).
    @Test
    public void aSavedCopyIsDeletedOnceItsRequestIsAnswered() {
        SearchEngine engine = new SearchEngine();
        // ActionTask with code 1 queues the copy before any login. The engine is synced and given
        // a client only afterwards, and the log is then cleared so that only refresh output is
        // counted.
        new ActionTask(engine, "copy-1", 1).run();
        engine.sync();
        engine.getClient().setUserInfo(new AuthToken());
        ShadowLog.reset();
        // Two refreshes produce one log line naming copy-1. The first delete is answered, the copy
        // leaves the queue, and the second refresh has nothing left to ask for.
        SearchEngine.refreshNow(engine);
        SearchEngine.refreshNow(engine);
        assertEquals(1, ShadowLog.getLogsForTag("SpiderDebug").stream().filter(l -> l.msg.contains("copy-1")).count());
    }
}
