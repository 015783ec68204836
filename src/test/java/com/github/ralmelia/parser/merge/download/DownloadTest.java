/*
 * Drives the two download paths, the single-connection RemoteFetcher and the multi-threaded
 * SegmentDownloader, through a local ResponseBuilder proxy and a local upstream that counts its
 * requests. throughProxy runs the chosen job inside the proxy's handler, records whatever the job
 * throws and answers an empty text. Each test then checks the exception type and how often the
 * upstream was reached. The last two tests set SegmentDownloader's private fields by reflection,
 * so a worker and a reader can run without open(), and they check that stop() shuts the executor
 * down.
 */
package com.github.ralmelia.parser.merge.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.github.ralmelia.parser.merge.http.HttpResponse;
import com.github.ralmelia.parser.merge.http.ProxyRequest;
import com.github.ralmelia.parser.merge.http.ResponseBuilder;
import com.github.ralmelia.parser.merge.http.ResponseKind;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * 300,000 bytes, which upstream() fills with seeded random data so that every run serves the
     * same content.
     */
    private final byte[] media = new byte[300000];
    /**
     * Incremented on the server's handler thread and read after the proxy call returns, so a count
     * of zero means the job failed before it sent any request.
     */
    private final AtomicInteger upstreamCalls = new AtomicInteger();

    // the upstream: serves the media bytes, counting the requests
    private String upstream() throws Exception {
        // Seed 7 makes the bytes the same on every run.
        new Random(7).nextBytes(media);
        ResponseBuilder server = new ResponseBuilder() {
            @Override
            public HttpResponse handleRequest(ProxyRequest request) {
                upstreamCalls.incrementAndGet();
                // Each request gets a fresh stream over the same array, with the full length
                // declared.
                return sizedResponse(ResponseKind.FULL, "video/mp4", new ByteArrayInputStream(media), media.length);
            }
        };
        server.start();
        // The URL uses the port the server reports after start(), so it must be read only after
        // start().
        return "http://127.0.0.1:" + server.getListeningPort() + "/media.mp4";
    }

    // runs the job as ProxyHandler.handleRequest does and keeps what it throws
    private Throwable throughProxy(String url, boolean multiThread) throws Exception {
        // Written on the proxy's handler thread and read on the test thread; the atomic reference
        // makes that write visible to the test.
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        ResponseBuilder proxy = new ResponseBuilder() {
            @Override
            public HttpResponse handleRequest(ProxyRequest request) {
                // Empty header map whose keys compare without regard to case.
                TreeMap<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                try {
                    // Four segments for the multi-threaded job; the id passed in is the value
                    // DownloadCounter.register returns for the URL.
                    return multiThread ? new SegmentDownloader(url, headers, 4, new DownloadCounter(), DownloadCounter.register(url), "").open()
                            : new RemoteFetcher(url, headers, "", request).fetch();
                } catch (Throwable e) {
                    thrown.set(e);
                    // An empty text answer lets the client call finish normally even when the job
                    // throws.
                    return text(ResponseKind.TEXT, "text/plain", "");
                }
            }
        };
        proxy.start();
        // execute() blocks until the proxy answers, so by the time it returns the handler has run
        // and thrown holds any failure.
        new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:" + proxy.getListeningPort() + "/").build()).execute().close();
        return thrown.get();
    }

    // the hidden marker "" is in every url: the media is fetched as the url's expansion, and the hidden
    // delimiter "" then cuts it to its first character, which is no url
    @Test
    public void singleConnectionFetchStopsAtTheHiddenDelimiter() throws Exception {
        Throwable thrown = throughProxy(upstream(), false);
        assertTrue(thrown instanceof IllegalArgumentException);
        // One upstream call shows that the failure comes after the media was fetched, not before.
        assertEquals(1, upstreamCalls.get());
    }

    // the hidden range pattern "" matches without a group: open() stops before any request
    @Test
    public void multiThreadOpenStopsAtTheHiddenRangePattern() throws Exception {
        Throwable thrown = throughProxy(upstream(), true);
        assertTrue(thrown instanceof IndexOutOfBoundsException);
        assertEquals(0, upstreamCalls.get());
    }

    /**
     * Opens a private SegmentDownloader field by name for reading and writing.
     */
    private static Field field(String name) throws Exception {
        Field field = SegmentDownloader.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    // every segment request fails here (at the hidden request method): the worker gives its chunk up and the
    // stream ends (the state is what open() sets before starting its workers: one chunk, bytes 0-99, of a url
    // whose expiry, under the hidden name "", is far off)
    @Test
    public void aSegmentThatNeverComesEndsTheStream() throws Exception {
        String url = "http://127.0.0.1:9/media.mp4?=9999999999";
        SegmentDownloader downloader = new SegmentDownloader(url, new TreeMap<>(), 1, new DownloadCounter(), DownloadCounter.register(url), "");
        // Pairs of field name and value, applied two at a time by the loop below.
        Object[] state = {"url", url, "rangeEnd", 99L, "nextOffset", 0L, "delivered", 0L, "running", true};
        for (int i = 0; i < state.length; i += 2) field((String) state[i]).set(downloader, state[i + 1]);
        // Runs the worker for the single chunk before any reader exists.
        SegmentDownloader.runWorker(downloader);
        // The reader runs on its own thread, so a hang shows up as a live thread after the join
        // timeout instead of blocking the test.
        Thread reader = new Thread(() -> SegmentDownloader.streamTo(downloader, new PipedOutputStream()));
        reader.start();
        // Waits at most 5 seconds; a reader that is still alive after that means the stream never
        // ended.
        reader.join(5000);
        assertFalse(reader.isAlive());
    }

    @Test
    public void aStoppedDownloadShutsItsThreadsDown() throws Exception {
        // stop() is called without open(), so the executor checked below must already exist right
        // after construction.
        SegmentDownloader downloader = new SegmentDownloader("", new TreeMap<>(), 1, new DownloadCounter(), 1, "");
        downloader.stop();
        assertTrue(((ExecutorService) field("executor").get(downloader)).isShutdown());
    }
}
