/*
 * Serves one byte range of a remote file as a streamed HTTP response by splitting the range into
 * fixed-size chunks that worker threads fetch in parallel with ranged requests. open parses the
 * requested range, probes the source for its headers (cached per source URL), sizes chunks and
 * threads, submits worker tasks and returns a response whose body is the read end of a pipe.
 * runWorker claims the next offset under a lock, queues that chunk in offset order and fills it.
 * streamTo drains the queue through nextChunk in the same order into the pipe's write end,
 * refreshing an expiring URL on the way. Workers stay within a 64 MiB window of what has been
 * delivered, and the shared running flag stops both sides.
 */
package com.github.ralmelia.parser.merge.download;

import android.net.UrlQuerySanitizer;
import android.text.TextUtils;

import com.github.ralmelia.crawler.SpiderDebug;
import com.github.ralmelia.parser.merge.http.HttpResponse;
import com.github.ralmelia.parser.merge.http.ResponseBuilder;
import com.github.ralmelia.parser.merge.http.ResponseKind;
import com.github.ralmelia.parser.merge.util.ErrorMessages;
import com.github.ralmelia.parser.merge.session.DispatchTask;
import com.github.ralmelia.parser.merge.session.LoadAltTask;
import com.github.ralmelia.parser.merge.tls.HttpClient;
import com.github.ralmelia.spider.Init;
import com.github.ralmelia.spider.merge.TextCodec;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Response;

public final class SegmentDownloader {
    /**
     * Bytes per chunk; open replaces the 128 KiB default with 2 MiB for two threads or fewer, or
     * with a header-supplied value capped at 64 MiB.
     */
    private int chunkSize;
    /**
     * Guards nextOffset and the matching queue insert, so chunks enter chunkQueue in the same
     * order as their offsets.
     */
    private ReentrantLock lock;
    /**
     * Inclusive byte bounds of the range being served; both stay -1 until open parses the request.
     */
    private long rangeStart;
    private long rangeEnd;
    /**
     * Start offset of the next chunk a worker will claim; it advances by chunkSize on every claim,
     * even past rangeEnd.
     */
    private long nextOffset;
    /**
     * Claimed chunks in offset order; nextChunk takes them from the head, so bytes reach the pipe
     * sequentially however the fetches finish.
     */
    private LinkedBlockingQueue<Chunk> chunkQueue;
    private final ExecutorService executor;
    private volatile boolean running;
    private String sourceUrl;
    private int threadCount;
    /**
     * Compared with DownloadCounter.count for the source; a worker exits once that count is
     * larger.
     */
    private int generation;
    private String proxy;
    /**
     * Volatile because streamTo may swap in a freshly resolved URL while workers are reading it
     * for new connections.
     */
    private volatile String url;
    /**
     * Seconds subtracted from the URL's expiry time before the 30-second refresh check; parsed
     * from the part after the separator in a resolved URL.
     */
    private long urlExpiry;
    private long totalLength;
    /**
     * Next offset to hand to the reader, written only by nextChunk; workers read it to decide how
     * far ahead they may fetch.
     */
    private volatile long delivered;
    /**
     * Number of chunks that fit in the 64 MiB read-ahead window; recomputed in open once chunkSize
     * is known.
     */
    private int windowChunks;
    private Map<String, String> headers;

    /**
     * The headers map is kept by reference and open adds an entry to it; the counter argument is
     * not stored. A threadCount of zero or less makes newFixedThreadPool throw
     * IllegalArgumentException.
     */
    public SegmentDownloader(String sourceUrl, TreeMap headers, int threadCount, DownloadCounter counter, int generation, String proxy) {
        this.chunkSize = 131072;
        this.windowChunks = 1024;
        this.running = false;
        this.rangeStart = -1L;
        this.rangeEnd = -1L;
        this.nextOffset = -1L;
        this.delivered = -1L;
        this.chunkQueue = new LinkedBlockingQueue<>();
        this.lock = new ReentrantLock();
        this.totalLength = 0L;
        this.sourceUrl = sourceUrl;
        this.headers = headers;
        this.threadCount = threadCount;
        this.generation = generation;
        this.proxy = proxy;
        this.urlExpiry = 0L;
        this.executor = Executors.newFixedThreadPool(threadCount);
    }

    /**
     * Builds the streamed response and starts the fetch. Any failure, checked or not, leaves
     * through sneakyThrow, so callers can get checked exceptions that this method does not
     * declare.
     */
    public final HttpResponse open() {
        try {
            ResponseKind statusCode;
            // The response is PARTIAL when the client sent either of two headers; otherwise a
            // header is inserted into the shared map and the response is FULL.
            if (this.headers.containsKey(TextCodec.decode("")) || this.headers.containsKey(TextCodec.decode(""))) {
                statusCode = ResponseKind.PARTIAL;
            } else {
                this.headers.put(TextCodec.decode(""), TextCodec.decode(""));
                statusCode = ResponseKind.FULL;
            }

            String rangeHeader = this.headers.get(TextCodec.decode(""));
            if (TextUtils.isEmpty(rangeHeader)) {
                rangeHeader = this.headers.get(TextCodec.decode(""));
            }
            // Group 1 of the match is the range start and must be present; group 2, the end, is
            // optional. Without a match, the header text is put in the exception message.
            Matcher matcher = Pattern.compile(TextCodec.decode("")).matcher(rangeHeader);
            if (!matcher.find()) {
                throw new Exception(TextCodec.decode("") + rangeHeader);
            } else {
                this.rangeStart = Long.parseLong(matcher.group(1));
                if (matcher.group(2) != null) {
                    this.rangeEnd = Long.parseLong(matcher.group(2));
                }

                // Reader and claimers both begin at the first requested byte.
                this.delivered = this.nextOffset = this.rangeStart;
                HashMap<String, String> proxiedHeaders = new HashMap<>();
                Iterator<Map.Entry<String, String>> entries = this.headers.entrySet().iterator();

                while (entries.hasNext()) {
                    Map.Entry<String, String> entry = entries.next();
                    // Request headers minus the ignored names are used for the header probe below.
                    if (!isIgnoredHeader(entry.getKey())) {
                        proxiedHeaders.put(entry.getKey(), entry.getValue());
                    }
                }

                // A resolved URL may carry an appended number after a separator; it is split off
                // and kept as urlExpiry.
                this.url = this.resolveUrl();
                if (this.url.contains(TextCodec.decode(""))) {
                    String[] parts = this.url.split(TextCodec.decode(""));
                    this.url = parts[0];
                    this.urlExpiry = Long.parseLong(parts[1]);
                }

                // Header info is cached per source URL, so repeat requests within a short time
                // skip the probe round trip.
                Map<String, String> headerInfo = (Map) ProxyHandler.headerCache.get(this.sourceUrl);
                long now = System.currentTimeMillis() / 1000L;
                // Cached header info is refreshed after 60 seconds
                if (headerInfo == null || now - Long.parseLong((String) headerInfo.get(TextCodec.decode(""))) > 60L) {
                    proxiedHeaders.remove(TextCodec.decode(""));
                    proxiedHeaders.put(TextCodec.decode(""), TextCodec.decode(""));
                    // One probe request to the resolved URL, sent after one header is removed and
                    // another set, only to read headers; its body is closed unread on both paths.
                    Response response = HttpClient.request(this.url, proxiedHeaders);
                    Map<String, String> cacheEntry = new HashMap<>();
                    Iterator<String> names = response.headers().names().iterator();

                    while (names.hasNext()) {
                        String headerName = names.next();
                        // Names are lowercased so later lookups do not depend on the server's
                        // casing; repeated headers are joined into one value.
                        cacheEntry.put(headerName.toLowerCase(), TextUtils.join(TextCodec.decode(""), response.headers(headerName)));
                    }

                    int status = response.code();
                    if (status < 200 || status >= 300) {
                        response.body().close();
                        throw new Exception(ErrorMessages.concat(TextCodec.decode(""), status));
                    }

                    // The probe time feeds the staleness check above, and the path of the final
                    // request URL is stored next to it.
                    cacheEntry.put(TextCodec.decode(""), "" + now);
                    cacheEntry.put(TextCodec.decode(""), (new URI(response.request().url().toString())).getPath());
                    String contentRange = cacheEntry.get(TextCodec.decode(""));
                    if (TextUtils.isEmpty(contentRange)) {
                        contentRange = cacheEntry.get(TextCodec.decode(""));
                    }

                    long contentLength;
                    if (!TextUtils.isEmpty(contentRange)) {
                        Matcher rangeM = Pattern.compile(TextCodec.decode("")).matcher(contentRange);
                        // A matching range-style header gives the size from group 1, or 0 if the
                        // pattern fails. Otherwise the body's declared length is used, which
                        // OkHttp reports as -1 when unknown.
                        contentLength = rangeM.find() ? Long.parseLong(rangeM.group(1)) : 0L;
                    } else {
                        contentLength = response.body().contentLength();
                    }

                    response.body().close();
                    cacheEntry.put(TextCodec.decode(""), String.valueOf(contentLength));
                    ProxyHandler.headerCache.put(this.sourceUrl, cacheEntry);
                    headerInfo = cacheEntry;
                }

                String contentType = null;
                String nameHeader = null;
                String fileName = null;

                try {
                    contentType = (String) headerInfo.get(TextCodec.decode(""));
                    nameHeader = (String) headerInfo.get(TextCodec.decode(""));
                    fileName = (String) headerInfo.get(TextCodec.decode(""));
                } catch (Exception ex) {
                }

                if (!TextUtils.isEmpty(nameHeader)) {
                    // The regex replacement keeps the bare name from the header value; an empty
                    // result leaves the value unchanged.
                    String extractFileName = nameHeader.replaceFirst(TextCodec.decode(""), TextCodec.decode(""));
                    if (!TextUtils.isEmpty(extractFileName)) {
                        nameHeader = extractFileName;
                    }
                }

                if (!TextUtils.isEmpty(nameHeader)) {
                    // A name from the header takes priority over any cached file name.
                    fileName = nameHeader;
                }

                // Content type is chosen by the file name's extension
                if (fileName != null) {
                    if (fileName.endsWith(TextCodec.decode(""))) {
                        contentType = TextCodec.decode("");
                    } else if (fileName.endsWith(TextCodec.decode(""))) {
                        contentType = TextCodec.decode("");
                    } else if (fileName.endsWith(TextCodec.decode(""))) {
                        contentType = TextCodec.decode("");
                    } else if (fileName.endsWith(TextCodec.decode(""))) {
                        contentType = TextCodec.decode("");
                    } else if (fileName.endsWith(TextCodec.decode(""))) {
                        contentType = TextCodec.decode("");
                    } else if (fileName.endsWith(TextCodec.decode(""))) {
                        contentType = TextCodec.decode("");
                    } else if (fileName.endsWith(TextCodec.decode(""))) {
                        contentType = TextCodec.decode("");
                    } else if (fileName.endsWith(TextCodec.decode(""))) {
                        contentType = TextCodec.decode("");
                    } else if (fileName.endsWith(TextCodec.decode(""))) {
                        contentType = TextCodec.decode("");
                    } else if (fileName.endsWith(TextCodec.decode(""))) {
                        contentType = TextCodec.decode("");
                    } else if (fileName.endsWith(TextCodec.decode(""))) {
                        contentType = TextCodec.decode("");
                    }
                }

                // A default content type is used when neither the cache nor the extension gave
                // one.
                if (TextUtils.isEmpty(contentType)) {
                    contentType = TextCodec.decode("");
                }

                String lengthText;
                try {
                    lengthText = (String) headerInfo.get(TextCodec.decode(""));
                } catch (Exception ex) {
                    lengthText = null;
                }

                if (TextUtils.isEmpty(lengthText)) {
                    // Without a cached length there is no way to size the range, so the request
                    // fails.
                    throw new Exception(TextCodec.decode(""));
                } else {
                    long totalSize = Long.parseLong(lengthText);
                    String totalSizeHeader;
                    try {
                        totalSizeHeader = (String) headerInfo.get(TextCodec.decode(""));
                    } catch (Exception ex) {
                        totalSizeHeader = null;
                    }

                    if (totalSizeHeader != null) {
                        // Group 1 of this header, when it matches, is the full file size; the
                        // cached length only fills in when that is missing or not positive.
                        Matcher totalMatcher = Pattern.compile(TextCodec.decode("")).matcher(totalSizeHeader);
                        if (totalMatcher.find()) {
                            this.totalLength = Long.parseLong(totalMatcher.group(1));
                        }
                    }

                    if (this.totalLength <= 0L) {
                        this.totalLength = totalSize;
                    }

                    // An open-ended request runs to the last byte: a start of 1000 and a total of
                    // 5000 give rangeEnd 4999 and a download size of 4000.
                    if (this.rangeEnd <= 0L) {
                        if (this.totalLength <= 0L) {
                            throw new Exception(TextCodec.decode(""));
                        }

                        this.rangeEnd = this.totalLength - 1L;
                    }

                    long downloadSize = this.rangeEnd - this.rangeStart + 1L;
                    long usedThreads = this.threadCount;
                    // Few threads get large 2 MiB chunks so each request does more work; more
                    // threads get 128 KiB chunks.
                    this.chunkSize = usedThreads <= 2L ? 2097152 : 131072;

                    String chunkSizeStr = TextCodec.decode("");
                    if (this.headers.containsKey(chunkSizeStr) && !TextUtils.isEmpty(this.headers.get(chunkSizeStr)) && Integer.parseInt(this.headers.get(chunkSizeStr)) > 0) {
                        // A chunk never exceeds the 64 MiB read-ahead window
                        this.chunkSize = Math.min(Integer.parseInt(this.headers.get(chunkSizeStr)), 67108864);
                    }

                    // Read-ahead window of 64 MiB, counted in chunks
                    this.windowChunks = 67108864 / this.chunkSize;
                    // Only a size over 512 MiB and under 1 GiB caps the thread count, at 16;
                    // threadCount only sizes the pool, so fewer tasks than threads may be started.
                    if (downloadSize > 536870912L) {
                        if (downloadSize < 1073741824L) {
                            if (usedThreads > 16L) {
                                usedThreads = 16L;
                            }
                        } else if (downloadSize < 0L) {
                            if (usedThreads > 32L) {
                                usedThreads = 32L;
                            }
                        } else if (downloadSize < 0L) {
                            if (usedThreads > 64L) {
                                usedThreads = 64L;
                            }
                        }
                    }

                    // Set before the tasks are submitted, since every loop that reads it stops as
                    // soon as it is false.
                    this.running = true;
                    for (int i = 0; i < usedThreads; ++i) {
                        // Each task gets this downloader; the loop runs usedThreads times.
                        executor.execute(new DispatchTask(3, this));
                    }

                    PipedInputStream proxied = new PipedInputStream();
                    PipedOutputStream fromProxy = new PipedOutputStream(proxied);
                    // The body is the read end of a pipe and the declared length is the inclusive
                    // range size, so bytes 0 through 99 give 100.
                    HttpResponse finalResponse = ResponseBuilder.create(statusCode, contentType, proxied, this.rangeEnd - this.rangeStart + 1L);
                    Iterator<String> iterator = headerInfo.keySet().iterator();

                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = (String) headerInfo.get(key);
                        // Some cached entries, including any whose key starts with a certain
                        // prefix, are not passed on to the client.
                        if (key != null && !key.equalsIgnoreCase(TextCodec.decode("")) && !key.equalsIgnoreCase(TextCodec.decode("")) && !key.equalsIgnoreCase(TextCodec.decode("")) && !key.startsWith(TextCodec.decode(""))) {
                            String[] realKey = key.split(TextCodec.decode(""));
                            ArrayList<String> capKey = new ArrayList<>();
                            for (int i = 0; i < realKey.length; ++i) {
                                String t = realKey[i];
                                // Each piece of the key is capitalized and the rest lowercased, so
                                // a piece written as fOO becomes Foo before the pieces are joined
                                // back together.
                                t = Character.toUpperCase(t.charAt(0)) + t.substring(1).toLowerCase();
                                capKey.add(t);
                            }

                            String realfinalkey = TextUtils.join(TextCodec.decode(""), capKey);
                            finalResponse.addHeader(realfinalkey, value);
                        }
                    }

                    // The range header is built from the parsed start, the computed end and the
                    // total length.
                    finalResponse.addHeader(TextCodec.decode(""), TextCodec.decode("") + this.rangeStart + TextCodec.decode("") + this.rangeEnd + TextCodec.decode("") + this.totalLength);
                    SpiderDebug.log(TextCodec.decode("") + headerInfo + TextCodec.decode("") + finalResponse.getHeader(TextCodec.decode("")));
                    String tempUrl = TextCodec.decode("");
                    String binary = TextCodec.decode("");
                    finalResponse.addHeader(tempUrl, binary);
                    finalResponse.addHeader(TextCodec.decode(""), binary);
                    finalResponse.addHeader(TextCodec.decode(""), binary);
                    // The pipe's write end goes to a separate task with this downloader; the
                    // response returns at once while data still flows.
                    Init.execute(new LoadAltTask(this, fromProxy, 4));
                    return finalResponse;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * A source URL containing a marker is an indirection: the real URL is fetched as text with
     * 3-second connect and 5-second read timeouts. Any other source is used as it stands.
     */
    private String resolveUrl() {
        if (this.sourceUrl.contains(TextCodec.decode(""))) {
            OkHttpClient client = HttpClient.newBuilder().readTimeout(5L, TimeUnit.SECONDS).connectTimeout(3L, TimeUnit.SECONDS).build();
            return HttpClient.fetchString(client, this.sourceUrl, "", this.headers);
        } else {
            return this.sourceUrl;
        }
    }

    /**
     * Returns the next chunk's bytes in offset order, or null when the range is finished or the
     * downloader stopped. The reader's position moves by each chunk's length, so after the last
     * chunk delivered is rangeEnd + 1 and the next call ends the stream.
     */
    private byte[] nextChunk() throws Exception {
        if (this.delivered > this.rangeEnd) {
            this.stop();
            return null;
        } else {
            // An empty queue for 10 seconds counts as a stall: everything stops and an exception
            // ends streaming.
            Chunk chunk = this.chunkQueue.poll(10L, TimeUnit.SECONDS);
            if (chunk == null) {
                this.stop();
                throw new Exception(TextCodec.decode(""));
            } else {
                // The chunk at the head may still be downloading; its data is checked every 100 ms
                // until a worker sets it or running turns false.
                while (this.running) {
                    byte[] data = chunk.getData();
                    if (data != null) {
                        this.delivered += data.length;
                        return data;
                    }
                    try {
                        Thread.sleep(100L);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                return null;
            }
        }
    }

    /**
     * A null or empty name counts as ignored, and the other names are compared in lowercase, so
     * casing in the request does not matter.
     */
    private static boolean isIgnoredHeader(String key) {
        if (TextUtils.isEmpty(key)) {
            return true;
        } else {
            key = key.toLowerCase();
            return key.equals(TextCodec.decode("")) || key.equals(TextCodec.decode("")) || key.equals(TextCodec.decode(""));
        }
    }

    /**
     * Clears running for every loop, lets the pool finish without taking new tasks, and drops the
     * data of at most one queued chunk, waiting up to a second for one.
     */
    public final void stop() {
        this.running = false;
        this.executor.shutdown();
        try {
            Chunk chunk = this.chunkQueue.poll(1L, TimeUnit.SECONDS);
            if (chunk != null) chunk.setData(null);
        } catch (InterruptedException ex) {
        }
    }

    /**
     * Claim, wait and fetch loop for one worker. It ends when running is cleared, the thread is
     * interrupted, the source's counter passes this generation, or no chunk is left to claim.
     */
    public static void runWorker(SegmentDownloader self) {
        String rangeKey = TextCodec.decode("");
        while (self.running && !Thread.interrupted()) {
            if (DownloadCounter.count(self.sourceUrl) > self.generation) {
                break;
            }

            Chunk task = null;
            self.lock.lock();
            // Claiming under the lock gives each worker its own offset, for example a chunk size
            // of 131072 gives starts 0, 131072, 262144, and so on.
            long start = self.nextOffset;
            self.nextOffset += (long) self.chunkSize;
            long end = self.rangeEnd;
            if (start <= end) {
                long calcEnd = start + (long) self.chunkSize - 1L;
                // The last chunk is cut at rangeEnd: with rangeEnd 300000 and 131072-byte chunks
                // it is 262144..300000, and the next claim at 393216 finds nothing.
                end = calcEnd <= end ? calcEnd : end;
                task = new Chunk(start, end);
                // Queued inside the lock so queue order equals offset order, which nextChunk
                // relies on.
                self.chunkQueue.add(task);
            }

            self.lock.unlock();

            if (task == null) {
                break;
            }

            // Wait until this chunk falls inside the read-ahead window
            long windowBytes;
            for (; self.running; windowBytes = task.start - self.delivered) {
                windowBytes = task.start - self.delivered;
                // A chunk that starts 64 MiB or more past the delivered offset waits, polling once
                // a second, so memory held in filled chunks stays bounded.
                if (windowBytes < (long) (self.chunkSize * self.windowChunks)) {
                    break;
                }

                try {
                    Thread.sleep(1000L);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            int retryCount = 0;
            while (self.running) {
                try {
                    Map<String, String> headers = new HashMap<>();
                    Iterator<Map.Entry<String, String>> entries = self.headers.entrySet().iterator();

                    while (entries.hasNext()) {
                        Map.Entry<String, String> entry = entries.next();
                        if (!isIgnoredHeader(entry.getKey())) {
                            // Only the header whose name equals rangeKey, ignoring case, gets this
                            // chunk's start and end. Other non-ignored headers are copied as they
                            // are, so the range applies only when the client sent that header.
                            if (entry.getKey().equalsIgnoreCase(rangeKey)) {
                                headers.put(rangeKey, String.format(TextCodec.decode(""), task.start, task.end));
                            } else {
                                headers.put(entry.getKey(), entry.getValue());
                            }
                        }
                    }

                    InputStream stream = null;
                    DataInputStream in = null;
                    HttpURLConnection conn = null;
                    try {
                        URL url = new URL(self.url);
                        URLConnection connection;
                        if (TextUtils.isEmpty(self.proxy)) {
                            connection = url.openConnection();
                        } else {
                            // Only the part of the proxy string before the first separator is
                            // used. With a second piece, that piece is host and port and the
                            // prefix chooses SOCKS or HTTP; otherwise the single piece is a SOCKS
                            // host and port.
                            String proxyAddress = self.proxy.split(TextCodec.decode(""))[0];
                            String[] proxyHostPort = proxyAddress.split(TextCodec.decode(""));
                            String hostPortSeparator = TextCodec.decode("");
                            if (proxyHostPort.length > 1) {
                                String[] hostPort = proxyHostPort[1].split(hostPortSeparator);
                                // createUnresolved leaves name lookup to the proxy connection.
                                InetSocketAddress socketAddress = InetSocketAddress.createUnresolved(hostPort[0], Integer.parseInt(hostPort[1]));
                                Proxy proxy;
                                if (self.proxy.startsWith(TextCodec.decode(""))) {
                                    proxy = new Proxy(Proxy.Type.SOCKS, socketAddress);
                                } else {
                                    proxy = new Proxy(Proxy.Type.HTTP, socketAddress);
                                }

                                connection = url.openConnection(proxy);
                            } else {
                                String[] hostPort = proxyHostPort[0].split(hostPortSeparator);
                                InetSocketAddress socketAddress = InetSocketAddress.createUnresolved(hostPort[0], Integer.parseInt(hostPort[1]));
                                Proxy proxy = new Proxy(Proxy.Type.SOCKS, socketAddress);
                                connection = url.openConnection(proxy);
                            }
                        }

                        conn = (HttpURLConnection) connection;
                        conn.setRequestMethod(TextCodec.decode(""));
                        Iterator<Map.Entry<String, String>> requestHeaders = headers.entrySet().iterator();

                        while (requestHeaders.hasNext()) {
                            Map.Entry<String, String> entry = requestHeaders.next();
                            conn.setRequestProperty(entry.getKey(), entry.getValue());
                        }

                        conn.setUseCaches(false);
                        conn.setDoInput(true);
                        conn.setDoOutput(false);
                        conn.setConnectTimeout(5000);
                        conn.setReadTimeout(5000);
                        int responseCode = conn.getResponseCode();
                        // A response outside 2xx counts as a failed attempt and goes to the retry
                        // path below.
                        if (responseCode < 200 || responseCode >= 300) {
                            throw new Exception(TextCodec.decode("") + responseCode);
                        }

                        stream = conn.getInputStream();
                        in = new DataInputStream(stream);
                        byte[] buffer = new byte[self.chunkSize];
                        int filled = 0;

                        while (true) {
                            // Reads append to the buffer; once it is full the requested length is
                            // 0, read returns 0 and the loop ends.
                            int len = in.read(buffer, filled, self.chunkSize - filled);
                            if (len <= 0) {
                                // the server closed before the whole range came: fetch the chunk again
                                if (filled < task.end - task.start + 1L) {
                                    throw new EOFException();
                                }
                                // Copies only the filled bytes, so the last, shorter chunk has its
                                // true length; volatile publication makes it visible to the
                                // reader.
                                byte[] output = Arrays.copyOf(buffer, filled);
                                task.setData(output);
                                break;
                            }
                            filled += len;
                        }
                    } finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                        if (in != null) {
                            in.close();
                        }
                        if (stream != null) {
                            stream.close();
                        }
                    }
                    // A chunk was stored, so the worker goes back to claim another.
                    break;
                } catch (Exception ex) {
                    ++retryCount;
                    // Eight failed attempts, one second apart, end the retries.
                    if (retryCount > 7) {
                        // the chunk stays empty: end the stream rather than leave the reader waiting on it
                        self.running = false;
                        break;
                    }
                    ex.printStackTrace();
                    try {
                        Thread.sleep(1000L);
                    } catch (Exception ex1) {
                        ex1.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Pumps chunks into the pipe until the range ends or an error occurs, then stops the workers,
     * closes the pipe so the reader sees end of stream, and removes the source from
     * DownloadCounter.
     */
    public static void streamTo(SegmentDownloader self, PipedOutputStream out) {
        long cacheTmEnd = 0L;
        // An expiry timestamp is read from one of two query parameters, chosen by which marker the
        // URL contains; without either, no refresh happens.
        if (self.url.contains(TextCodec.decode(""))) {
            UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(self.url);
            String cacheTime = sanitizer.getValue(TextCodec.decode(""));
            cacheTmEnd = Long.parseLong(cacheTime);
        } else if (self.url.contains(TextCodec.decode(""))) {
            UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(self.url);
            String cacheTime = sanitizer.getValue(TextCodec.decode(""));
            cacheTmEnd = Long.parseLong(cacheTime);
        }

        try {
            while (true) {
                while (true) {
                    // Resolve the url again when it expires within 30 seconds
                    if (cacheTmEnd > 0L) {
                        long cacheTm = System.currentTimeMillis() / 1000L;
                        // The URL is refreshed once fewer than 30 seconds remain after subtracting
                        // urlExpiry: an expiry 100 seconds away with urlExpiry 80 leaves 20, so it
                        // refreshes.
                        if (cacheTmEnd - cacheTm - self.urlExpiry < 30L) {
                            String newUrl = self.resolveUrl();
                            if (newUrl.contains(TextCodec.decode(""))) {
                                String[] parts = newUrl.split(TextCodec.decode(""));
                                self.url = parts[0];
                                self.urlExpiry = Long.parseLong(parts[1]);
                            } else {
                                self.url = newUrl;
                            }

                            if (self.url.contains(TextCodec.decode(""))) {
                                UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(self.url);
                                String cacheTime = sanitizer.getValue(TextCodec.decode(""));
                                cacheTmEnd = Long.parseLong(cacheTime);
                            } else if (self.url.contains(TextCodec.decode(""))) {
                                UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(self.url);
                                String cacheTime = sanitizer.getValue(TextCodec.decode(""));
                                cacheTmEnd = Long.parseLong(cacheTime);
                            }
                        }
                    }

                    byte[] chunk = self.nextChunk();
                    // A null or empty chunk means the range is done or the downloader stopped; the
                    // finally block still runs.
                    if (chunk == null || chunk.length == 0) {
                        return;
                    }

                    // Writing to the pipe blocks while its buffer is full, so a slow client slows
                    // delivery, which in turn keeps workers waiting at the window.
                    out.write(chunk);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                self.stop();
                out.close();
                DownloadCounter.remove(self.sourceUrl);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    // One ranged piece of the download, filled by a worker
    static final class Chunk {
        final long start;
        final long end;
        /**
         * Null until a worker sets the bytes; volatile so the reader thread sees the write without
         * locking.
         */
        private volatile byte[] data;

        Chunk(long start, long end) {
            this.start = start;
            this.end = end;
        }

        byte[] getData() {
            return data;
        }

        void setData(byte[] data) {
            this.data = data;
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so the original throwable is thrown as is; the
        // RuntimeException return type lets callers write throw before the call.
        throw (T) thrown;
    }
}
