/*
 * Checks CipherUtil's hex conversion in both directions. It also checks that symmetric encrypt and
 * decrypt answer empty here instead of throwing, and that postMultipart fails before any request
 * reaches a local HTTP server.
 */
package com.github.ralmelia.parser.merge.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class CipherUtilTest {
    @Test
    public void hexRoundTripKeepsLeadingZeroBytes() {
        byte[] data = {0, 0, 0x7f, (byte) 0x80, (byte) 0xff};
        // Each byte becomes two lower-case hex digits, so leading zero bytes survive as "00".
        assertEquals("00007f80ff", CipherUtil.bytesToHex(data));
        assertArrayEquals(data, CipherUtil.hexToBytes("00007f80ff"));
        // An odd-length string is read as if it had a leading 0: "fff" is read as "0fff", giving
        // bytes 0x0f and 0xff.
        assertArrayEquals(new byte[]{0x0f, (byte) 0xff}, CipherUtil.hexToBytes("fff"));
    }

    @Test
    public void symmetricRoundTripStopsAtTheHiddenAlgorithm() {
        // The transformation name is hidden (""): no cipher exists for it, so both ends answer empty.
        byte[] encrypted = CipherUtil.symmetricEncrypt("some text", "0123456789abcdef");
        assertEquals(0, encrypted.length);
        assertEquals("", CipherUtil.symmetricDecrypt("0123456789abcdef", encrypted));
    }

    @Test
    public void multipartPostStopsAtTheHiddenHeaderNameBeforeSending() throws Exception {
        // Counted on the server thread; a count of zero after the call shows nothing was sent.
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system choose a free port; a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            // The declared length of 2 matches the two bytes written next.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        server.start();
        try {
            CipherUtil.postMultipart("http://127.0.0.1:" + server.getAddress().getPort() + "/up", "a", "b", "c", "v");
            fail("the hidden header name is empty");
        } catch (IllegalArgumentException expected) {
            assertEquals(0, requests.get());
        } finally {
            // stop(0) shuts the server down without waiting, whichever way the call ended.
            server.stop(0);
        }
    }
}
