package com.github.ralmelia.parser.merge.http;

import static org.junit.Assert.assertEquals;

import com.github.ralmelia.parser.merge.server.FlagChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class ResponseBuilderTest {
    private final ResponseBuilder server = new ResponseBuilder() {
        @Override
        public HttpResponse handleRequest(ProxyRequest request) {
            try {
                if (FlagChecker.matches(3, request.getMethod())) {
                    request.parseBody(new HashMap<>());
                    return text(ResponseKind.TEXT, "text/plain", request.getPayload());
                }
                if (!FlagChecker.matches(1, request.getMethod())) return null;
                String seen = request.url() + "?" + request.path() + " " + request.params().get("a") + " "
                        + request.headers().get("x-test") + " " + request.host().split(":")[0];
                HttpResponse response = request.url().endsWith("/part")
                        ? bytes(ResponseKind.PARTIAL, "video/mp4", new ByteArrayInputStream(seen.getBytes()), seen.length())
                        : stream(ResponseKind.fromCode(203), "text/plain", new ByteArrayInputStream(seen.getBytes()));
                response.addHeader("X-Answer", "yes");
                return response;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    };
    private final OkHttpClient client = new OkHttpClient();

    private Response call(Request.Builder request, String path) throws Exception {
        return client.newCall(request.url("http://127.0.0.1:" + server.getListeningPort() + path).build()).execute();
    }

    @Test
    public void startedServerHandsTheRequestOverAndSendsTheAnswer() throws Exception {
        server.start();
        try (Response chunked = call(new Request.Builder().header("X-Test", "h"), "/file?a=1&b=2")) {
            assertEquals(203, chunked.code());
            assertEquals("chunked", chunked.header("Transfer-Encoding"));
            assertEquals("yes", chunked.header("X-Answer"));
            assertEquals("/file?a=1&b=2 1 h 127.0.0.1", chunked.body().string());
        }
        try (Response sized = call(new Request.Builder(), "/part")) {
            assertEquals(206, sized.code());
            assertEquals("video/mp4", sized.header("Content-Type"));
            assertEquals(sized.body().contentLength(), sized.body().string().length());
        }
    }

    @Test
    public void postBodyReachesThePayloadAndOtherMethodsAreNotGet() throws Exception {
        server.start();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), "{\"k\":1}");
        try (Response post = call(new Request.Builder().post(body), "/")) {
            assertEquals(500, post.code());
            assertEquals("{\"k\":1}", post.body().string());
        }
        try (Response put = call(new Request.Builder().put(body), "/")) {
            assertEquals(500, put.code());
        }
    }
}
