/*
 * Checks SourceParser's payload decryption and encryption and two of its proxy routes, the
 * fallback route and the detail route, on the parser from getInstance. The route test needs a
 * started activity because the fallback route ends in a dialog shown on the main looper.
 */
package com.github.ralmelia.parser.merge.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.github.ralmelia.spider.Init;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SourceParserTest {
    // The hidden plain-body marker matches every body, so decryption hands it back; encryption stops at the
    // hidden cipher transformation (Cipher.getInstance fails, then the null ciphertext is read).
    @Test
    public void apiBodyRoundTripStopsAtTheHiddenCipher() throws Exception {
        String body = new JSONObject().put("page", 1).toString();
        // decryptPayload returns the JSON text unchanged, so a plain body passes straight through
        // the decryption step.
        assertEquals(body, SourceParser.decryptPayload(body));
        assertThrows(NullPointerException.class, () -> SourceParser.encryptPayload(body));
    }

    // The loading route answers 404 and has the client ask for confirmation (LoadTask → dismissAndRunLater →
    // TitleDialogTask); the subtitle route stops where its request body is encrypted.
    @Test
    public void proxyRoutes() throws Exception {
        Init.init(Robolectric.buildActivity(Activity.class).setup().get());
        // The holder is reset so the poll sees only the dialog raised by this request.
        DialogHolder.dialog = null;
        HashMap<String, String> params = new HashMap<>();
        // Both routes get the same map, with "file-1" under the empty key.
        params.put("", "file-1");
        SourceParser parser = SourceParser.getInstance();
        assertEquals(404, parser.handleFallbackRequest(params)[0]);
        // The loop polls up to 100 × 20 ms while idling the main looper, because the dialog
        // appears only after the 404 answer has already been returned.
        for (int i = 0; i < 100 && DialogHolder.dialog == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(DialogHolder.dialog.isShowing());
        assertThrows(NullPointerException.class, () -> parser.handleDetailRequest(params));
    }
}
