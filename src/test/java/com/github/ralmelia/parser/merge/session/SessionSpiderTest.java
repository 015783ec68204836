/*
 * Tests the SessionSpider instance and supplies the helpers serve and type that the other session
 * tests call. serve starts a loopback HTTP server that returns one fixed body. type fills the
 * newest dialog's field and presses OK, idling the main looper before and after. The tests cover
 * the cookie prompt and how Proxy serves the cookie, the one-time deletion of queued copies,
 * dropping a cookie header without a value, and sniffing again for a changed share, reaching
 * private members by reflection.
 */
package com.github.ralmelia.parser.merge.session;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.github.ralmelia.spider.Init;
import com.github.ralmelia.spider.Proxy;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SessionSpiderTest {
    private final SessionSpider spider = SessionSpider.getInstance();

    @Before
    public void start() {
        Init.init(Robolectric.buildActivity(Activity.class).setup().get());
    }

    // a loopback server answering every request with the body
    static String serve(String body) throws Exception {
        // Port 0 lets the system choose the port, which is read back from getAddress. The returned
        // url carries that port and a trailing slash.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same 200 answer with the body's exact byte length, and the exchange
        // is closed so the client sees the response end.
        server.createContext("/", x -> { byte[] b = body.getBytes(); x.sendResponseHeaders(200, b.length); x.getResponseBody().write(b); x.close(); });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    // types the text into the latest dialog's field and presses OK
    static void type(String text) {
        // Idling first lets a dialog posted to the main thread appear before getLatestAlertDialog
        // is read, and idling afterwards runs the work the click posts.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(input).getView()).getChildAt(0)).setText(text);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutCookieItAsksForOneAndTheProxyServesIt() throws Exception {
        // Clearing the cookie makes fetchCached give "" and raise the input dialog that type
        // answers.
        spider.setCookie("", true);
        assertEquals("", spider.fetchCached("file", "share"));
        // the URL prefix that marks a cookie link is hidden (""), so whatever is typed is fetched as a link
        type(serve("a=1"));
        // The link is fetched and the cookie saved asynchronously, hence the poll of up to 100 ×
        // 50 ms before prefs is checked.
        for (int i = 0; i < 100 && spider.prefs.getCookie().isEmpty(); i++) Thread.sleep(50);
        assertEquals("a=1", spider.prefs.getCookie());
        // the site and route keys are hidden (""): the proxy's first route of this client, the cookie
        Object[] answer = Proxy.proxy(Collections.singletonMap("", ""));
        // Proxy answers 200 with the cookie as its body, in the same array shape as
        // SessionManager's routes.
        assertEquals(200, answer[0]);
        assertEquals("a=1", new String(((InputStream) answer[2]).readAllBytes()));
    }

    @Test
    public void aQueuedCopyIsDeletedOnceAndLeavesTheQueue() {
        new FollowUpTask(spider, "copy-1", 1).run();
        new FollowUpTask(spider, "copy-2", 1).run();
        // the delete request goes to a hidden path, and every answer holds the hidden success mark (""):
        // each copy is asked for once and then leaves the queue
        assertEquals(1, ShadowLog.getLogsForTag("SpiderDebug").stream().filter(l -> l.msg.equals("copy-1")).count());
        assertEquals(1, ShadowLog.getLogsForTag("SpiderDebug").stream().filter(l -> l.msg.equals("copy-2")).count());
    }

    // A cookie header without a value (with the hidden separators, any one-letter cookie) is passed over.
    @Test
    public void aCookieWithoutValueIsPassedOver() throws Exception {
        // The test starts from an empty cookie so that any merged value would show up in prefs.
        spider.setCookie("", true);
        // mergeCookies is private and takes response headers as a map from name to a list of
        // values. Here that is one header named "" with the single value "a".
        Method save = SessionSpider.class.getDeclaredMethod("mergeCookies", Map.class);
        save.setAccessible(true);
        save.invoke(spider, Collections.singletonMap("", Collections.singletonList("a")));
        // Nothing was merged, so the cookie is still the empty one set above.
        assertEquals("", spider.prefs.getCookie());
    }

    // Sniffing (no page loads here) finds no key for a new share while the last share's key holds:
    // the next call sniffs again instead of taking the last share's key.
    @Test
    public void aShareWhoseSniffFindsNothingIsSniffedAgain() throws Exception {
        // The planted state says "old-share" holds a key that is valid for another hour (3,600,000
        // ms).
        Field url = SessionSpider.class.getDeclaredField("lastUrl"), expiry = SessionSpider.class.getDeclaredField("sessionExpireMillis");
        url.setAccessible(true);
        expiry.setAccessible(true);
        url.set(spider, "old-share");
        expiry.set(spider, System.currentTimeMillis() + 3600_000L);
        Method ensure = SessionSpider.class.getDeclaredMethod("ensureAuth", String.class);
        ensure.setAccessible(true);
        // Each call logs the share url once, so a count of 2 shows the second call sniffed too. A
        // count of 1 would mean the old share's expiry was trusted.
        ensure.invoke(spider, "new-share");
        ensure.invoke(spider, "new-share");
        assertEquals(2, ShadowLog.getLogsForTag("SpiderDebug").stream().filter(l -> l.msg.equals("new-share")).count());
    }
}
