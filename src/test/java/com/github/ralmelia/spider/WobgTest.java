/*
 * Exercises Wobg against a loopback server that logs each request url. setUp starts the server,
 * calls Init.init and inits a fresh Wobg with the server's base url. Each test asserts the
 * exception or answer that one spider method gives, and tearDown fails the test if the server was
 * reached. playerContent is checked against a separately built Quark.
 */
package com.github.ralmelia.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.github.ralmelia.parser.merge.http.HttpResponse;
import com.github.ralmelia.parser.merge.http.ProxyRequest;
import com.github.ralmelia.parser.merge.http.ResponseBuilder;
import com.github.ralmelia.parser.merge.http.ResponseKind;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

// Wobg started as the host starts it, extend the loopback base url. init splits extend on a hidden separator (""),
// i.e. into single characters: no part is long enough to be the base url, which keeps its hidden default (""),
// and proxy mode stays off (the drive spiders' init fails on a one-character setting and is caught).
// The one header name is hidden, so no request leaves: the loopback server sees none and every page reads as "".
@RunWith(RobolectricTestRunner.class)
public class WobgTest {
    /**
     * Synchronized, so the handler's adds and tearDown's read need no further locking.
     */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<>());
    private String base;
    /**
     * A new Wobg per test, built and initialised in setUp after Init.init, so no test sees
     * another's state.
     */
    private Wobg wobg;

    @Before
    public void setUp() throws Exception {
        ResponseBuilder server = new ResponseBuilder() {
            @Override
            public HttpResponse handleRequest(ProxyRequest request) {
                seen.add(request.url());
                // Any request that got through would be counted in seen and answered with an empty
                // HTML page.
                return text(ResponseKind.FULL, "text/html", "<html></html>");
            }
        };
        server.start();
        base = "http://127.0.0.1:" + server.getListeningPort();
        Init.init(RuntimeEnvironment.getApplication());
        wobg = new Wobg();
        wobg.init(Init.context(), base);
    }

    @After
    public void tearDown() {
        // An @After assertion fails the test it follows, so a request from any test is reported
        // against that test. Unlike StarTest, no shared client is reset here.
        assertTrue(seen.isEmpty());
    }

    @Test
    public void homeStopsAtTheHiddenCategorySelector() {
        assertThrows(IllegalArgumentException.class, () -> wobg.homeContent(false));
    }

    // the hidden count pattern matches the empty page but has no group 1
    @Test
    public void categoryStopsAtTheHiddenCountPattern() {
        HashMap<String, String> filters = new HashMap<>();
        filters.put("3", "2020");
        assertThrows(IndexOutOfBoundsException.class, () -> wobg.categoryContent("1", "2", true, filters));
    }

    @Test
    public void detailStopsAtTheHiddenTitleSelector() {
        assertThrows(IllegalArgumentException.class, () -> wobg.detailContent(Collections.singletonList(base + "/v/1")));
    }

    @Test
    public void searchStopsAtTheHiddenItemSelector() {
        assertThrows(IllegalArgumentException.class, () -> wobg.searchContent("key", true));
    }

    // every flag contains the hidden drive mark, so the Quark spider answers (an empty url: the hidden prefix
    // that SessionManager checks first matches every play id)
    @Test
    public void playerIsQuarksAnswer() throws Exception {
        // The third argument is an empty list rather than null, the same as in the Quark call it
        // is compared with.
        String answer = wobg.playerContent("flag", "share+file", new ArrayList<>());
        // Quark is built fresh and never initialised here, and the test needs its answer to equal
        // Wobg's for the same flag and id.
        assertEquals(new Quark().playerContent("flag", "share+file", new ArrayList<>()), answer);
        assertEquals("", new JSONObject(answer).getString("url"));
    }
}
