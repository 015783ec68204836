/*
 * Drives the DialogHolder singleton under Robolectric through token entry, the account check, the
 * QR login dialog, share details and its proxy routes. setUp registers a started activity with
 * Init and gives the holder a signed-in Account parsed from JSON, which the tests then read or
 * change. tearDown stops the local HttpServer when a test started one. Work that finishes off the
 * calling thread is followed by idling the main looper and polling a field or value every 20 ms,
 * up to 100 times, about 2 seconds.
 */
package com.github.ralmelia.parser.merge.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.ralmelia.parser.merge.model.Account;
import com.github.ralmelia.parser.merge.model.ApiResult;
import com.github.ralmelia.parser.merge.model.VodItem;
import com.github.ralmelia.spider.Init;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

// Every URL, key and marker of the drive is hidden (""): where each job stops is noted at its test.
@RunWith(RobolectricTestRunner.class)
public class DialogHolderTest {
    /**
     * Holds DialogHolder.getInstance(); setUp replaces its client before every test.
     */
    private DialogHolder holder;
    /**
     * Set only by tests that need a local answer; otherwise it stays null, which tearDown checks.
     */
    private HttpServer server;

    @Before
    public void setUp() {
        // Registers a started activity with Init before the holder is fetched.
        Init.init(Robolectric.buildActivity(Activity.class).setup().get());
        holder = DialogHolder.getInstance();
        // signed in: every failed request falls back to loadConfig, which waits until a login token is there
        holder.client = Account.parse("{\"user\":{\"token\":\"t\"},\"profile\":{\"content\":\"profile-content\"}}");
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    /**
     * Reads a route's body stream as UTF-8 text.
     */
    private static String read(Object stream) throws Exception {
        return new String(((InputStream) stream).readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Reads a private DialogHolder field of the current holder by reflection.
     */
    private Object field(String name) throws Exception {
        Field field = DialogHolder.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(holder);
    }

    // Login by token: every input counts as a link to the token (hidden marker ""), which is fetched and stored.
    @Test
    public void aTokenLinkTypedIntoTheInputDialogIsFetchedAndStored() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers every path with the bytes of fetched-token and a matching content length.
        server.createContext("/", x -> { byte[] b = "fetched-token".getBytes(); x.sendResponseHeaders(200, b.length); x.getResponseBody().write(b); x.close(); });
        server.start();
        DialogHolder.showInputDialog(holder);
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(input).getView()).getChildAt(0)).setText("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the button click posted.
        shadowOf(Looper.getMainLooper()).idle();
        // The fetch finishes off the main thread, so the token is polled for up to 100 times 20
        // ms.
        for (int i = 0; i < 100 && !holder.client.getUser().getToken().equals("fetched-token"); i++) Thread.sleep(20);
        assertEquals("fetched-token", holder.client.getUser().getToken());
    }

    // The account check (private: every caller stops at a hidden answer first) reads the saved login's token and
    // logs it; its request stops at a hidden header name (""), and the empty answer holds the hidden redirect mark
    // (""), which resets the login.
    @Test
    public void theAccountCheckReadsTheLoginsToken() throws Exception {
        // checkAccount is private, so it is reached by reflection and its boolean result is read.
        Method check = DialogHolder.class.getDeclaredMethod("checkAccount");
        check.setAccessible(true);
        assertEquals(false, check.invoke(holder));
        // ShadowLog keeps android.util.Log output, so the logged token can be matched by tag and
        // message.
        assertTrue(ShadowLog.getLogsForTag("SpiderDebug").stream().anyMatch(l -> l.msg.equals("t")));
        assertEquals("", holder.client.getUser().getToken());
    }

    // Login by QR code: its settings come from a hidden URL, so the test hands launchIntent their result;
    // the status poll (fetchAndApply) asks a hidden URL as well.
    @Test
    public void theLoginQrCodeShowsWhenTheLoginAppCannotStart() throws Exception {
        // With checkActivities(true), starting an activity that nothing can handle throws, so the
        // login app cannot start and the QR code is shown instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // content is the text the QR code must encode.
        ApiResult result = new Gson().fromJson("{\"content\":\"login-code\"}", ApiResult.class);
        // Kept so the loop below can tell when the poll has replaced the scheduler with a new one.
        Object before = field("scheduler");
        DialogHolder.launchIntent(holder, "{}", result);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        ImageView image = (ImageView) ((ViewGroup) shadowOf(shown).getView()).getChildAt(0);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Copies the bitmap's pixels into a ZXing luminance source and decodes them, which proves
        // the dialog's image encodes the content string.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        assertEquals("login-code", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
        // the polling starts in the background; closing the code stops it
        for (int i = 0; i < 100 && field("scheduler") == before; i++) Thread.sleep(20);
        shown.cancel();
        // The cancel work runs on the main looper, so the looper is idled before the scheduler is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ScheduledExecutorService) field("scheduler")).isShutdown());
    }

    // The device session is signed (with the device's public key) before a play list is asked for; the signing and
    // play-list APIs are hidden, so the signing goes unanswered and keeps no signature, and the route answers "".
    @Test
    public void theDeviceSessionIsSignedBeforeThePlayListIsAskedFor() throws Exception {
        Object[] answer = holder.serveRendered(Collections.singletonMap("", "share"));
        assertEquals(200, answer[0]);
        assertEquals("", read(answer[2]));
        // The log must contain a JSON object whose one value is exactly 130 lower-case hex digits.
        assertTrue(ShadowLog.getLogsForTag("SpiderDebug").stream().anyMatch(l -> l.msg.matches(".*\\{\"\":\"[0-9a-f]{130}\"}.*")));
        assertEquals("", JsonParser.parseString(holder.client.toString()).getAsJsonObject()
                .getAsJsonObject("session").get("signature").getAsString());
    }

    // Share → play list: the share's info and listing come from hidden URLs, so the detail is the empty item.
    @Test
    public void aShareStopsAtTheHiddenShareApiWithAnEmptyItem() {
        // The returned item is not null even when nothing is found, since its getters are called
        // directly.
        VodItem item = holder.buildDetail("vod", "share", "folder");
        assertNull(item.getPlayFrom());
        assertNull(item.getPlayUrl());
    }

    // Proxy routes: the account's content, and the notice of a link being waited for (its 404 comes after).
    @Test
    public void theProxyRoutesAnswerTheAccountContentAndANotFoundWhileWaiting() throws Exception {
        // buildResponse answers status, content type and stream like the other routes, here with
        // the profile content that setUp put in the account.
        Object[] content = holder.buildResponse();
        assertEquals(200, content[0]);
        assertEquals("profile-content", read(content[2]));
        // Cleared so the loop below can tell when the notice dialog appears.
        DialogHolder.dialog = null;
        Object[] waiting = holder.serveWaiting(Collections.singletonMap("", "http://127.0.0.1/wanted"));
        assertEquals(404, waiting[0]);
        // The notice appears after serveWaiting has returned, so the loop alternates between
        // sleeping and idling the main looper until the static dialog is set.
        for (int i = 0; i < 100 && DialogHolder.dialog == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The dialog view's first child holds the link being waited for.
        TextView notice = (TextView) ((ViewGroup) shadowOf(DialogHolder.dialog).getView()).getChildAt(0);
        assertEquals("http://127.0.0.1/wanted", notice.getText().toString());
        // Dismissed so the static dialog does not stay open for later tests.
        DialogHolder.dialog.dismiss();
    }

    // Deleting temporary copies: the copy is recorded, its delete request goes to a hidden URL, and the empty
    // answer (no status to read a 404 from) ends the pass with the copy still recorded.
    @Test
    public void theDeletionPassOfATemporaryCopyEndsAtTheHiddenUrlAndKeepsTheCopy() throws Exception {
        // Runs the task directly on the test thread with a delay of 0, so its exception reaches
        // assertThrows.
        assertThrows(NullPointerException.class, () -> new DelayedTask(holder, "copy-id", 0).run());
        // history is private and is read by reflection; the id must still be in it after the
        // failed pass.
        assertTrue(((List<?>) field("history")).contains("copy-id"));
    }

    // The play list of a quality the parse does not answer (here none: its API is hidden) is empty.
    @Test
    public void aQualityNotAnsweredGivesAnEmptyPlayList() throws Exception {
        Object[] answer = holder.serveProxy(Collections.singletonMap("", ""));
        // The route still answers 200 with an empty body rather than an error status.
        assertEquals(200, answer[0]);
        assertEquals("", read(answer[2]));
    }
}
