/*
 * Drives Star's spider methods against a loopback ResponseBuilder server that records every
 * request url in seen. setUp starts that server and calls Init.init, and the helper started builds
 * a Star whose init is expected to throw. Each test then asserts the exception or answer that Star
 * gives. tearDown resets the shared HttpClient and fails the test if the server was ever reached.
 */
package com.github.ralmelia.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.github.ralmelia.parser.merge.http.HttpResponse;
import com.github.ralmelia.parser.merge.http.ProxyRequest;
import com.github.ralmelia.parser.merge.http.ResponseBuilder;
import com.github.ralmelia.parser.merge.http.ResponseKind;
import com.github.ralmelia.parser.merge.tls.HttpClient;

import org.json.JSONException;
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

// Star started as the host starts it, its base url (a proxy address) a loopback server. Every header name of
// buildParams is hidden (""), so OkHttp refuses each request before it leaves: the server sees none, and every
// page reads as "".
@RunWith(RobolectricTestRunner.class)
public class StarTest {
    /**
     * A synchronized list, so the handler's adds and tearDown's read need no further locking.
     */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<>());
    private String base;

    @Before
    public void setUp() throws Exception {
        // Any request that reached the server would be recorded here and answered with a JSON
        // object as plain text.
        ResponseBuilder server = new ResponseBuilder() {
            @Override
            public HttpResponse handleRequest(ProxyRequest request) {
                seen.add(request.url());
                return text(ResponseKind.FULL, "text/plain", "{}");
            }
        };
        server.start();
        base = "http://127.0.0.1:" + server.getListeningPort();
        Init.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // HttpClient.instance() is shared across tests, so it is reset before the next one runs.
        HttpClient.instance().reset();
        // An assertion in @After still fails the test it follows, so a request that reached the
        // server is reported against that test.
        assertTrue(seen.isEmpty());
    }

    // init sets the base url and the categories, then stops at the hidden link selector of the home page
    private Star started(String extend) {
        Star star = new Star();
        // assertThrows makes the init exception part of every test that uses this helper. A change
        // that lets init succeed fails each test here, before its own assertion runs.
        assertThrows(IllegalArgumentException.class, () -> star.init(Init.context(), extend));
        return star;
    }

    @Test
    public void homeStopsAtTheHiddenScriptSelector() {
        Star star = started(base);
        assertThrows(IllegalArgumentException.class, () -> star.homeContent(false));
        assertThrows(IllegalArgumentException.class, star::homeVideoContent);
    }

    // the query is built from the filters, the post to the hidden url answers "", which is no JSON
    @Test
    public void categoryStopsAtTheEmptyAnswer() {
        Star star = started(base);
        HashMap<String, String> filters = new HashMap<>();
        filters.put("", "2020");
        assertThrows(JSONException.class, () -> star.categoryContent("", "2", true, filters));
    }

    @Test
    public void detailStopsAtTheHiddenScriptSelector() {
        Star star = started(base);
        assertThrows(IllegalArgumentException.class, () -> star.detailContent(Collections.singletonList(base + "/v/1")));
    }

    // an answer that is no JSON gives an empty result
    @Test
    public void searchAnswersEmptyForAnEmptyPage() {
        assertEquals("", started(base).searchContent("key", false));
    }

    // with a base url the play url goes through the local proxy (its format is hidden: ""), without one it stays
    @Test
    public void playerAnswersTheIdOrItsProxyUrl() throws Exception {
        String id = base + "/v/1.mp4";
        // playerContent answers JSON, and only its url field is compared, so the other fields may
        // change without breaking this test.
        assertEquals(id, new JSONObject(started("").playerContent("", id, new ArrayList<>())).getString("url"));
        assertEquals("", new JSONObject(started(base).playerContent("", id, new ArrayList<>())).getString("url"));
    }
}
