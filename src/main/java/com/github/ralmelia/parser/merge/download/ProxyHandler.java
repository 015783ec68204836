/*
 * Answers requests made to a local HTTP proxy, and builds the proxy links that point back at it.
 * The static builders choose a host from the session dialog or from the Init flags, then format
 * the thread count, an optional chunk size, the file name and the encoded target into one link.
 * handleRequest picks a branch by URL prefix: a delayed fixed reply, a target carried in the path,
 * a direct fetch that follows redirects itself, a JSON link description, or a gzip and Base64
 * payload returned as text. Any other request gets its target from the path or the query. That
 * target is rewritten by two patterns and then passed to RemoteFetcher, Upstream or
 * SegmentDownloader, depending on the session id and one parameter.
 */
package com.github.ralmelia.parser.merge.download;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.LruCache;

import com.github.ralmelia.crawler.SpiderDebug;
import com.github.ralmelia.parser.merge.http.ProxyRequest;
import com.github.ralmelia.parser.merge.http.ResponseKind;
import com.github.ralmelia.parser.merge.http.HttpResponse;
import com.github.ralmelia.parser.merge.http.ResponseBuilder;
import com.github.ralmelia.parser.merge.media.Upstream;
import com.github.ralmelia.parser.merge.session.DialogHolder;
import com.github.ralmelia.parser.merge.search.StringUtil2;
import com.github.ralmelia.parser.merge.tls.HttpClient;
import com.github.ralmelia.spider.Init;
import com.github.ralmelia.spider.merge.TextCodec;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public final class ProxyHandler extends ResponseBuilder {
    /**
     * Public static LRU caches shared by all users of the class; once full, each put evicts the
     * least recently used key (32 and 128 entries).
     */
    public static final LruCache<String, String> urlCache = new LruCache<>(32);
    public static final LruCache<String, Map<String, String>> headerCache = new LruCache<>(128);
    /**
     * One counter instance handed to every SegmentDownloader this handler opens.
     */
    private static final DownloadCounter counter = new DownloadCounter();
    /**
     * Compiled once at class load; handleRequest rebuilds a matched URL from groups 1 and 3, and
     * also reads group 2 of sourcePattern as a referer value.
     */
    private static Pattern sourcePattern = Pattern.compile(TextCodec.decode(""));
    private static Pattern redirectPattern = Pattern.compile(TextCodec.decode(""));
    public static final LruCache<String, String> contentCache;

    static {
        // At most 512 entries.
        contentCache = new LruCache<>(512);
        new ReentrantLock();
    }

    /**
     * Uses no chunk size and keeps the host selection on, so the flag acts as the link's thread
     * count.
     */
    public static String buildUrl(int flag, String urlPath, String fileName) {
        return buildProxyUrl(urlPath, flag, fileName, 0, false);
    }

    /**
     * Host selection runs only for a positive flag: a non-empty dialog host wins and sets
     * Init.initialized, which sends later calls without a dialog host to the second fallback host.
     * The mark becomes 1 only when there is no dialog host, Init is not initialized and
     * Init.reachable is set.
     */
    public static String buildEncodedUrl(String encodedUrl, int flag) {
        String host = TextCodec.decode("");
        int mark = 0;
        if (flag > 0) {
            if (!TextUtils.isEmpty(DialogHolder.get().host())) {
                Init.initialized = true;
                host = DialogHolder.get().host();
            } else if (Init.initialized) {
                host = TextCodec.decode("");
            } else if (Init.reachable) {
                mark = 1;
            }
        }
        // The one-argument URLEncoder.encode uses the platform default charset, and it lets the
        // whole target travel as a single query value.
        return String.format(TextCodec.decode(""), host, URLEncoder.encode(encodedUrl), flag, mark);
    }

    /**
     * Plain alias of buildEncodedUrl.
     */
    public static String wrap(String encodedUrl, int flag) {
        return buildEncodedUrl(encodedUrl, flag);
    }

    /**
     * Setting ignoreSid true skips host selection, so even with threads the default host and mark
     * 0 are used.
     */
    public static String buildProxyUrl(String urlPath, int threadCount, String fileName, int chunkSize, boolean ignoreSid) {
        String host = TextCodec.decode("");
        int mark = 0;
        if (threadCount > 0 && !ignoreSid) {
            if (!TextUtils.isEmpty(DialogHolder.get().host())) {
                Init.initialized = true;
                host = DialogHolder.get().host();
            } else if (Init.initialized) {
                host = TextCodec.decode("");
            } else if (Init.reachable) {
                mark = 1;
            }
        }
        // A non-positive chunk size uses the template without a chunk field. Example: buildUrl(3,
        // "a b", "x") arrives here with chunkSize 0 and formats host, 3, "x", "a+b" and the mark,
        // because URLEncoder turns the space into "+".
        if (chunkSize <= 0) {
            return String.format(TextCodec.decode(""), host, threadCount, URLEncoder.encode(fileName), URLEncoder.encode(urlPath), mark);
        }
        return String.format(TextCodec.decode(""), host, threadCount, chunkSize, URLEncoder.encode(fileName), URLEncoder.encode(urlPath), mark);
    }

    /**
     * Answers a proxy request according to the prefix of its URL.
     */
    @Override
    public final HttpResponse handleRequest(ProxyRequest session) {
        try {
            String refererKey = TextCodec.decode("");
            String copiedHeader = TextCodec.decode("");
            String suffixMark = TextCodec.decode("");
            String urlParam = TextCodec.decode("");
            // Case-insensitive ordering lets later lookups and puts match any casing the client
            // sent. Null keys are skipped because this comparator throws on null, and the headers
            // RemoteFetcher rejects are never forwarded.
            TreeMap<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, String> entry : session.headers().entrySet()) {
                if (entry.getKey() == null) continue;
                if (RemoteFetcher.isIgnoredHeader(entry.getKey())) continue;
                headers.put(entry.getKey(), entry.getValue());
            }
            Map<String, String> params = session.params();
            SpiderDebug.log(TextCodec.decode("") + session.url());
            SpiderDebug.log(TextCodec.decode("") + params);
            SpiderDebug.log(TextCodec.decode("") + session.headers().toString());
            // The trimmed URL is used only for the prefix tests; the splits below use the raw URL.
            String filesUrl = session.url().trim();
            String path = session.path();
            String mimeType = TextCodec.decode("");
            String querySep = TextCodec.decode("");
            String separator = TextCodec.decode("");
            ResponseKind status = ResponseKind.STREAM;
            String strippedKey = TextCodec.decode("");
            String strippedHeader = TextCodec.decode("");
            String url = "";
            String fileName = "";
            int sid = 0;
            if (filesUrl.startsWith(TextCodec.decode(""))) {
                // Waits one second before sending fixed bytes encoded with the platform charset.
                SystemClock.sleep(1000);
                String content = TextCodec.decode("");
                byte[] bytes = new String(content).getBytes();
                return ResponseBuilder.bytes(ResponseKind.BYTES, mimeType, new ByteArrayInputStream(bytes), bytes.length);
            } else if (filesUrl.startsWith(TextCodec.decode(""))) {
                // At least five segments are needed: index 2 is the sid, index 3 is the encoded
                // file name, and index 4 onward is re-joined because the target holds separators
                // itself. Segments [.., .., "2", "a%20b", "h", "x"] give sid 2, file "a b" and url
                // "h" + separator + "x". A non-numeric sid stays 0.
                String[] paths = session.url().split(separator);
                if (paths.length >= 5) {
                    try {
                        sid = Integer.parseInt(paths[2]);
                    } catch (Exception e) {
                        // sid stays 0
                    }
                    fileName = URLDecoder.decode(paths[3]);
                    url = TextUtils.join(separator, Arrays.copyOfRange(paths, 4, paths.length));
                    // A non-empty session path is appended to the target after querySep.
                    if (!TextUtils.isEmpty(path))
                        url += querySep + path;
                }
            } else if (filesUrl.startsWith(TextCodec.decode(""))) {
                String[] paths = session.url().split(separator);
                String errorText = TextCodec.decode("");
                if (paths.length >= 5) {
                    try {
                        Integer.parseInt(paths[2]);
                    } catch (Exception e) {
                    }
                    fileName = URLDecoder.decode(paths[3]);
                    url = TextUtils.join(separator, Arrays.copyOfRange(paths, 4, paths.length));
                    if (!TextUtils.isEmpty(path))
                        url += querySep + path;
                    // A file name longer than 10 characters configures the client for that name;
                    // shorter names reset the shared client instance instead.
                    if (fileName.length() > 10) {
                        HttpClient.configureFor(fileName);
                    } else {
                        HttpClient.instance().reset();
                    }
                    try {
                        Response response = null;
                        int maxRedirect = 5;
                        // At most five requests are made. Each one is rebuilt with the current
                        // headers, and the previous response is closed before it is replaced. If
                        // all five answers are redirects, the last 3xx response falls through to
                        // the text reply below.
                        while (maxRedirect-- > 0) {
                            Request.Builder builder = new Request.Builder().method(TextCodec.decode(""), null).url(url);
                            for (String k : headers.keySet()) {
                                builder.addHeader(k, headers.get(k));
                            }
                            if (response != null) response.close();
                            response = HttpClient.client(true).newCall(builder.build()).execute();
                            int code = response.code();
                            if (code >= 300 && code < 400) {
                                Map<String, List<String>> map = response.headers().toMultimap();
                                String location = HttpClient.redirectLocation(map);
                                // A 3xx without a location stops the loop and goes to the non-2xx
                                // text path.
                                if (TextUtils.isEmpty(location)) break;
                                String lkey = "";
                                // toMultimap keeps the server's casing, so the header name is
                                // matched in lower case. When its first value matches, two headers
                                // are dropped for all later hops.
                                for (String key : map.keySet()) {
                                    if (key.toLowerCase().equals(TextCodec.decode(""))) {
                                        lkey = key;
                                        break;
                                    }
                                }
                                if (!TextUtils.isEmpty(lkey))
                                    if (map.get(lkey).get(0).toLowerCase().equals(TextCodec.decode(""))) {
                                        headers.remove(strippedKey);
                                        headers.remove(strippedHeader);
                                        SpiderDebug.log(TextCodec.decode("") + headers);
                                    }
                                url = location;
                                continue;
                            }
                            break;
                        }
                        int code = response.code();
                        // A 2xx answer streams the body without buffering it. Its content type
                        // comes from the primary header, then the fallback header, then the
                        // default. The response stays open because its body stream is returned.
                        if (code >= 200 && code < 300) {
                            long downloadSize = response.body().contentLength();
                            String defaultType = TextCodec.decode("");
                            String fallbackHeader = TextCodec.decode("");
                            String primaryHeader = TextCodec.decode("");
                            String logPrefix = TextCodec.decode("");
                            if (downloadSize >= 4194304L) {
                                SpiderDebug.log(logPrefix + url + TextCodec.decode("") + response.body().contentLength());
                                return ResponseBuilder.stream(status, response.header(primaryHeader, response.header(fallbackHeader, defaultType)), response.body().byteStream());
                            } else {
                                SpiderDebug.log(logPrefix + url + TextCodec.decode("") + response.body().contentLength());
                                return ResponseBuilder.stream(status, response.header(primaryHeader, response.header(fallbackHeader, defaultType)), response.body().byteStream());
                            }
                        }

                        // Any other final code reads the whole body, which closes the response,
                        // and sends it back as text.
                        String body = response.body().string();
                        SpiderDebug.log(TextCodec.decode("") + code + TextCodec.decode("") + body);
                        return ResponseBuilder.text(ResponseKind.TEXT, mimeType, body);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return ResponseBuilder.text(ResponseKind.TEXT, mimeType, errorText);
                }
                return ResponseBuilder.text(ResponseKind.TEXT, mimeType, errorText);
            } else {
                int sidInt;
                try {
                    // A missing sid parameter makes parseInt(null) throw, and that is caught like
                    // a non-numeric value, leaving 0.
                    sidInt = Integer.parseInt(params.get(TextCodec.decode("")));
                } catch (Exception e) {
                    sidInt = 0;
                }
                String fileParam = params.get(TextCodec.decode(""));
                if (TextUtils.isEmpty(fileParam))
                    fileParam = "";
                String urlValue = params.get(urlParam);
                String localFlag = TextCodec.decode("");
                if (filesUrl.startsWith(TextCodec.decode(""))) {
                    // Skips five characters from where localFlag starts. If the flag is absent,
                    // indexOf gives -1 and the name starts at index 4.
                    String localName = path.substring(path.indexOf(localFlag) + 5);
                    Map<String, String> result = new HashMap<>();

                    // The support check ignores everything from querySep on, and an unsupported
                    // name yields an empty link. Two client headers are copied into the JSON when
                    // present.
                    if (StringUtil2.isSupported(localName.contains(querySep) ? localName.substring(0, localName.indexOf(querySep)) : localName)) {
                        result.put(urlParam, buildUrl(sidInt, localName, fileParam));
                    } else {
                        result.put(urlParam, "");
                    }
                    if (!TextUtils.isEmpty(headers.get(copiedHeader))) {
                        result.put(TextCodec.decode(""), headers.get(copiedHeader));
                    }
                    if (!TextUtils.isEmpty(headers.get(strippedHeader))) {
                        result.put(strippedKey, headers.get(strippedHeader));
                    }
                    SpiderDebug.log(TextCodec.decode("") + result.toString());
                    return ResponseBuilder.json(new JSONObject(result).toString());
                }
                String marker = TextCodec.decode("");
                if (filesUrl.startsWith(TextCodec.decode(""))) {
                    // A missing parameter throws here, and the outer catch then returns null.
                    String temp = params.get(TextCodec.decode("")).replace(TextCodec.decode(""), TextCodec.decode(""));
                    if (temp.startsWith(TextCodec.decode(""))) {
                        temp = temp.substring(temp.indexOf(TextCodec.decode("")) + 1);
                    }
                    // Cuts at the last suffixMark, so earlier occurrences stay part of the Base64
                    // text.
                    temp = temp.indexOf(suffixMark) >= 0 ? temp.substring(0, temp.lastIndexOf(suffixMark)) : temp;
                    byte[] data = temp.getBytes(TextCodec.decode(""));
                    byte[] sufByte = Base64.decode(data, Base64.DEFAULT);
                    GZIPInputStream is = new GZIPInputStream(new ByteArrayInputStream(sufByte));
                    // The buffer starts at 20 times the compressed size and always keeps 4096 free
                    // bytes before a read. Example: 100 compressed bytes give 2000; at total 0, 0
                    // + 4096 > 2000, so it grows to max(4000, 4096) = 4096.
                    byte[] bytes = new byte[sufByte.length * 20];
                    int total = 0;
                    int read;
                    while (true) {
                        // make room for the next chunk
                        if (total + 4096 > bytes.length)
                            bytes = Arrays.copyOf(bytes, Math.max(bytes.length * 2, total + 4096));
                        read = is.read(bytes, total, 4096);
                        if (read <= 0) break;
                        total += read;
                    }
                    is.close();
                    // Only the bytes actually read are decoded, not the whole buffer.
                    String dd = new String(bytes, 0, total, TextCodec.decode(""));
                    dd = dd.replace(TextCodec.decode(""), marker);
                    dd = dd.replace(TextCodec.decode(""), TextCodec.decode(""));
                    SpiderDebug.log(TextCodec.decode("") + dd);
                    return ResponseBuilder.text(status, TextCodec.decode(""), dd);
                }
                if (filesUrl.startsWith(TextCodec.decode(""))) {
                    url = path.substring(path.indexOf(localFlag) + 5).replace(marker, TextCodec.decode(""));
                } else if (TextUtils.isEmpty(path) || path.indexOf(TextCodec.decode("")) >= 0
                        || path.indexOf(localFlag) < 0) {
                    url = urlValue;
                } else {
                    url = path.substring(path.indexOf(localFlag) + 5);
                }
                sid = sidInt;
                fileName = fileParam;
            }
            String hostMark = TextCodec.decode("");
            if (!TextUtils.isEmpty(url) && url.contains(hostMark))
                url = url.replace(hostMark, session.host().split(TextCodec.decode(""))[0]);
            SpiderDebug.log(TextCodec.decode("") + url);
            Matcher red = redirectPattern.matcher(url);
            String joiner = TextCodec.decode("");
            // redirectPattern runs first, so sourcePattern sees the URL it already rewrote. Each
            // match keeps groups 1 and 3 joined by joiner and drops group 2.
            if (red.find()) {
                url = red.group(1) + joiner + red.group(3);
            }
            Matcher source = sourcePattern.matcher(url);
            if (source.find()) {
                url = source.group(1) + joiner + source.group(3);
                String referer = source.group(2);
                // The referer built from group 2 replaces any existing referer, and one other
                // header is removed along with it.
                headers.remove(TextCodec.decode(""));
                headers.remove(refererKey);
                headers.put(refererKey, TextCodec.decode("") + referer);
            }
            // Sid 0 means a single fetch by RemoteFetcher.
            if (sid == 0) {
                SpiderDebug.log(TextCodec.decode("") + sid + TextCodec.decode("") + url + TextCodec.decode("") + fileName + TextCodec.decode("") + headers);
                return new RemoteFetcher(url, headers, fileName, session).fetch();
            } else {
                String think = params.get(TextCodec.decode(""));
                // When this parameter equals the constant, everything from joiner on is cut off
                // and Upstream resolves the rest with the sid and answers directly.
                if (!TextUtils.isEmpty(think) && think.trim().equals(TextCodec.decode(""))) {
                    url = url.contains(hostMark) ? url.replace(hostMark, TextCodec.decode("")) : url;
                    url = url.contains(TextCodec.decode("")) ? HttpClient.applyHeaders(url, headers) : url;
                    url = Upstream.resolveUrl(url.contains(joiner) ? url.substring(0, url.indexOf(joiner)) : url, sid);
                    SpiderDebug.log(TextCodec.decode("") + url);
                    return Upstream.respond(url, headers);
                }
                // Otherwise the URL is registered for a new generation, which goes with the shared
                // counter to a segmented download.
                int generation = DownloadCounter.register(url);
                return new SegmentDownloader(url, headers, sid, counter, generation, fileName).open();
            }
        } catch (Exception e) {
            // Any uncaught failure ends with a null response, which the caller has to handle.
            e.printStackTrace();
        }
        return null;
    }

}
