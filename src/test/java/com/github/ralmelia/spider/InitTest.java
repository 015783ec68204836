package com.github.ralmelia.spider;

import static org.junit.Assert.assertEquals;

import com.github.ralmelia.parser.merge.session.SessionSpider;
import com.github.ralmelia.spider.merge.TextCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
    // the hidden prefixes are "", so ProxyHandler takes its first branch: the fixed hidden answer
    @Test
    public void startedProxyServerAnswers() throws Exception {
        Init.init(RuntimeEnvironment.getApplication());
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(Proxy.getUrl() + "/x").build()).execute()) {
            assertEquals(200, response.code());
            assertEquals(TextCodec.decode(""), response.body().string());
        }
    }

    // site and type are both read under the hidden name "", so the first route answers
    @Test
    public void proxyReachesTheHandlerTheRequestNames() {
        Map<String, String> params = new HashMap<>();
        params.put(TextCodec.decode(""), SessionSpider.apiPrefix);
        assertEquals(200, Proxy.proxy(params)[0]);
    }
}
