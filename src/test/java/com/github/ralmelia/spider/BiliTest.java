/*
 * Checks that Bili's item fetch and payload post both go out over HTTP. The test uses a loopback
 * server that records each request's method, uri and body and answers "page". ActionTask with code
 * 3 fills the item's content from a GET, and DispatchRunnable with code 2 posts the payload's
 * JSON.
 */
package com.github.ralmelia.spider;

import static org.junit.Assert.assertEquals;

import com.github.ralmelia.parser.merge.bili.BiliItem;
import com.github.ralmelia.parser.merge.bili.BiliPayload;
import com.github.ralmelia.parser.merge.session.ActionTask;
import com.github.ralmelia.parser.merge.session.DispatchRunnable;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BiliTest {
    @Test
    public void itemIsFetchedAndPayloadPostedWithTheSpidersClient() throws Exception {
        // A copy-on-write list is used because the server's handler thread adds entries while the
        // test thread reads them.
        List<String> seen = new CopyOnWriteArrayList<>();
        // The server is bound to the loopback address on a system-chosen port (0), and it is
        // stopped in the finally block even when an assertion fails.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = "page".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            Bili bili = new Bili();
            BiliItem item = new BiliItem();
            item.url = base + "/item";
            // The task runs on the test thread, so the content is already set when run returns.
            new ActionTask(bili, item, 3).run();
            assertEquals("page", item.content);
            BiliPayload payload = new BiliPayload();
            payload.url = base + "/report";
            payload.json = "{\"a\":1}";
            new DispatchRunnable(bili, payload, 2).run();
            // Order and content both matter here. The GET carries no body, hence the trailing
            // space, and the POST carries the JSON unchanged.
            assertEquals("[GET /item , POST /report {\"a\":1}]", seen.toString());
        } finally {
            server.stop(0);
        }
    }
}
