/*
 * Checks, under Robolectric with the test application as context, that after Init.init the local
 * proxy at Proxy.getUrl() answers HTTP requests. One test sends a bare path; the other sends a
 * query that sets Proxy.SITE to SessionSpider.apiPrefix. Each test calls Init.init itself before
 * it builds its request. The second test sets SessionSpider's cookie first, because the body it
 * expects is that cookie.
 */
package com.github.ralmelia.spider;

import static org.junit.Assert.assertEquals;

import com.github.ralmelia.parser.merge.session.SessionSpider;
import com.github.ralmelia.spider.merge.TextCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
    // the hidden prefixes are "", so ProxyHandler takes its first branch: the fixed hidden answer
    @Test
    public void startedProxyServerAnswers() throws Exception {
        Init.init(RuntimeEnvironment.getApplication());
        // Try-with-resources closes the OkHttp Response, and with it the body, even when an
        // assertion inside the block fails.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(Proxy.getUrl() + "/x").build()).execute()) {
            assertEquals(200, response.code());
            assertEquals(TextCodec.decode(""), response.body().string());
        }
    }

    // site and type are both read under the hidden name "" (NanoHTTPD reads "?=" as that key): the first route
    // answers, SessionSpider's loading response with its cookie
    @Test
    public void requestWithTheSiteParameterReachesTheHandlerItNames() throws Exception {
        Init.init(RuntimeEnvironment.getApplication());
        SessionSpider.getInstance().setCookie("a=1", true);
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(Proxy.getUrl() + "/?" + Proxy.SITE + "=" + SessionSpider.apiPrefix).build()).execute()) {
            assertEquals(200, response.code());
            assertEquals("a=1", response.body().string());
        }
    }
}
