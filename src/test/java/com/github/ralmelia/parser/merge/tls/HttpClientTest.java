/*
 * Tests HttpClient against local echo servers built on ResponseBuilder, so each answer shows what
 * the client actually sent. start launches one server per call and labels its answers with a name,
 * which lets the proxy test tell whether a request reached the target directly or went through the
 * proxy. tearDown resets the client returned by instance so that a proxy set in one test does not
 * carry into the next.
 */
package com.github.ralmelia.parser.merge.tls;

import static org.junit.Assert.assertEquals;

import com.github.ralmelia.parser.merge.http.HttpResponse;
import com.github.ralmelia.parser.merge.http.ProxyRequest;
import com.github.ralmelia.parser.merge.http.ResponseBuilder;
import com.github.ralmelia.parser.merge.http.ResponseKind;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    // answers "<name> <method code> <uri>?<query> <X-Test header> <body>", and a redirect at /moved
    private static String start(String name) throws Exception {
        ResponseBuilder server = new ResponseBuilder() {
            @Override
            public HttpResponse handleRequest(ProxyRequest request) {
                try {
                    // A request to /moved gets a 302 with a Location of /echo and an empty body,
                    // so the redirect test can see whether redirects are reported or followed.
                    if (request.url().equals("/moved")) {
                        HttpResponse moved = text(ResponseKind.fromCode(302), "text/plain", "");
                        moved.addHeader("Location", "/echo");
                        return moved;
                    }
                    // Method code 3 is what postJson arrives as, as the expected "up 3" shows, and
                    // parseBody runs for it before getPayload is read. For a GET (code 1) the
                    // payload prints as null.
                    if (request.getMethod() == 3) request.parseBody(new HashMap<>());
                    return text(ResponseKind.FULL, "text/plain", name + " " + request.getMethod() + " " + request.url() + "?"
                            + request.path() + " " + request.headers().get("x-test") + " " + request.getPayload());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        server.start();
        // The base url has no trailing slash, so tests append paths such as /echo.
        return "http://127.0.0.1:" + server.getListeningPort();
    }

    @After
    public void tearDown() {
        HttpClient.instance().reset();
    }

    @Test
    public void getAndPostCarryParamsHeadersAndBody() throws Exception {
        String base = start("up");
        HttpResult got = HttpClient.get(HttpClient.client(false), base + "/echo", Collections.singletonMap("a", "1"),
                Collections.singletonMap("X-Test", "h"));
        assertEquals(200, got.getCode());
        // The query map becomes a=1, the X-Test header arrives as h, and a GET carries no body,
        // which prints as null.
        assertEquals("up 1 /echo?a=1 h null", got.getBody());
        // Header names come back lower-cased, so content-type is looked up in that form.
        assertEquals(Collections.singletonList("text/plain"), got.getHeaders().get("content-type"));
        // postJson with null headers sends the JSON as the body, which shows up here as code 3, an
        // empty query and no X-Test header.
        assertEquals("up 3 /echo? null {\"k\":1}", HttpClient.postJson(HttpClient.client(false), base + "/echo", "{\"k\":1}", null).getBody());
        // getResponse gives the raw response, and its body is read with body().string().
        assertEquals("up 1 /echo? h null", HttpClient.getResponse(base + "/echo", Collections.singletonMap("X-Test", "h")).body().string());
    }

    @Test
    public void proxySetAppliesToProxiedRequestsUntilReset() throws Exception {
        String base = start("up");
        // The proxy is itself an echo server named "proxy", and a proxied GET reaches it with the
        // full target url as its request uri.
        HttpClient.setProxy(start("proxy"));
        assertEquals("proxy 1 " + base + "/echo? null null", HttpClient.get(base + "/echo", null, true));
        // Passing false bypasses the proxy that was set, so the target answers with just its path.
        assertEquals("up 1 /echo? null null", HttpClient.get(base + "/echo", null, false));
        HttpClient.instance().reset();
        // After reset the proxy flag has no effect and the request goes straight to the target.
        assertEquals("up 1 /echo? null null", HttpClient.get(base + "/echo", null, true));
    }

    @Test
    public void redirectsAreReportedNotFollowedAndFailuresGiveEmptyResults() throws Exception {
        String base = start("up");
        // getLocation returns the Location header of the 302 without following it, and "" for a
        // 200 answer that has none.
        assertEquals("/echo", HttpClient.getLocation(base + "/moved", null));
        assertEquals("", HttpClient.getLocation(base + "/echo", null));
        // Nothing answers at port 1 in this test, so the failed request gives code 0 and an empty
        // body instead of throwing.
        HttpResult failed = HttpClient.postJson(HttpClient.client(false), "http://127.0.0.1:1/", "{}", null);
        assertEquals(0, failed.getCode());
        assertEquals("", failed.getBody());
    }
}
