/*
 * Fetches one upstream resource for a local proxy and turns it into an HttpResponse. The
 * constructor stores the target URL, headers, proxy address and request options. fetch() then
 * filters the headers, sends either a GET or a request with a body, rejects non-2xx status codes
 * and settles a MIME type from response headers and path suffixes. It can also rewrite the body so
 * that embedded links go through ProxyHandler.buildProxyUrl. Rewritten text for the rewriteType
 * case is shared through ProxyHandler.contentCache, keyed by the final request URL, with a
 * timestamp entry stored under timeKeyPrefix plus that URL.
 */
package com.github.ralmelia.parser.merge.download;

import android.text.TextUtils;
import android.util.LruCache;

import com.github.ralmelia.crawler.SpiderDebug;
import com.github.ralmelia.parser.merge.http.HttpResponse;
import com.github.ralmelia.parser.merge.http.ProxyRequest;
import com.github.ralmelia.parser.merge.http.ResponseBuilder;
import com.github.ralmelia.parser.merge.http.ResponseKind;
import com.github.ralmelia.parser.merge.server.FlagChecker;
import com.github.ralmelia.parser.merge.util.ErrorMessages;
import com.github.ralmelia.parser.merge.search.IoUtil;
import com.github.ralmelia.parser.merge.search.StringUtil2;
import com.github.ralmelia.parser.merge.search.UrlResolver;
import com.github.ralmelia.parser.merge.tls.HttpClient;
import com.github.ralmelia.spider.merge.TextCodec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Each instance serves a single request: the fields are assigned only in the constructor and are
 * read by fetch() and the two rewriters.
 */
public final class RemoteFetcher {
    private String url;
    private Map<String, String> headers;
    private String proxy;
    private ProxyRequest options;
    /**
     * These patterns are compiled once per class and shared by both rewriters. The pair patterns
     * supply capture groups 1 and 2, which are joined into one URL; the single-URL patterns supply
     * group 1.
     */
    private static final Pattern firstPairPattern = Pattern.compile(TextCodec.decode(""));
    private static final Pattern secondPairPattern = Pattern.compile(TextCodec.decode(""));
    private static final Pattern firstUrlPattern = Pattern.compile(TextCodec.decode(""));
    private static final Pattern secondUrlPattern = Pattern.compile(TextCodec.decode(""));

    private final ReentrantLock lock = new ReentrantLock();

    /**
     * The proxy address goes to HttpClient.setProxy here, so it is in place before fetch() issues
     * any HttpClient call.
     */
    public RemoteFetcher(String url, TreeMap<String, String> headers, String proxyAddress, ProxyRequest options) {
        this.url = url;
        this.headers = headers;
        this.proxy = proxyAddress;
        this.options = options;
        HttpClient.setProxy(proxyAddress);
    }

    /**
     * SneakyThrows lets the checked exceptions raised below leave fetch() without a throws clause:
     * the plain Exception throws, IOException from execute() or string(), and URISyntaxException
     * from new URI.
     */
    @SneakyThrows
    public final HttpResponse fetch() {
        // The timestamp key prefix is needed only in the cache branch, where timeKeyPrefix plus
        // reqUrl is both read and written.
        String timeKeyPrefix = TextCodec.decode("");
        // Only headers that isIgnoredHeader does not reject are forwarded upstream; the unfiltered
        // this.headers still goes to expandUrl below.
        HashMap<String, String> targetHeaders = new HashMap<>();
        for (Map.Entry<String, String> entry : this.headers.entrySet()) {
            if (!isIgnoredHeader(entry.getKey())) {
                targetHeaders.put(entry.getKey(), entry.getValue());
            }
        }

        String headerKey = TextCodec.decode("");
        if (targetHeaders.containsKey(headerKey)) {
            String headerValue = targetHeaders.get(headerKey);
            String valuePrefix = TextCodec.decode("");
            String marker = TextCodec.decode("");
            // When the value starts with valuePrefix and contains marker, it keeps the text from
            // five characters past the marker's start. For example, with the marker at index 10
            // the kept value begins at index 15.
            if (headerValue.startsWith(valuePrefix) && headerValue.contains(marker)) {
                final int markerIndex = headerValue.indexOf(marker);
                headerValue = headerValue.substring(markerIndex + 5);
                targetHeaders.put(headerKey, headerValue);
            }
        }

        String target = this.url;
        // TextUtils.isEmpty guards the contains call, so the URL is only expanded when it is
        // non-empty and holds the decoded token.
        if (!TextUtils.isEmpty(this.url) && this.url.contains(TextCodec.decode(""))) {
            target = HttpClient.expandUrl(this.url, this.headers, false);
        }

        final String delimiter = TextCodec.decode("");
        // String.split treats the delimiter as a regular expression, and only the text before its
        // first match is kept as the request URL.
        if (target.contains(delimiter)) {
            String[] parts = target.split(delimiter);
            target = parts[0];
        }

        int method = this.options.getMethod();
        // Taken with the condition below, a request with a body is sent when the method matches
        // flag 3, or when the target contains dataMarker but not bodyMarker. Every other case
        // takes the GET path.
        boolean withBody = FlagChecker.matches(3, method);
        String bodyMarker = TextCodec.decode("");
        String typeHeader = TextCodec.decode("");
        String dataMarker = TextCodec.decode("");
        Response response;
        if (!withBody && (target.contains(bodyMarker) || !target.contains(dataMarker))) {
            boolean isGet = FlagChecker.matches(1, method);
            // Reaching the GET path without flag 1 is an error, so a request that matches neither
            // flag never goes out.
            if (!isGet) throw new Exception(TextCodec.decode(""));
            SpiderDebug.log(TextCodec.decode(""));
            response = HttpClient.get(target, targetHeaders);
        } else {
            String body;
            if (!target.contains(bodyMarker) && target.contains(dataMarker)) {
                // The body is the tail of the target starting at dataMarker, marker included,
                // while the target itself is still used unchanged as the request URL.
                body = target.substring(target.indexOf(dataMarker));
            } else {
                final HashMap<String, String> headersMap = new HashMap<>();
                try {
                    // parseBody has to run before getPayload. The map it fills is not used
                    // afterwards, and on failure only the original exception's text is carried
                    // into the new exception.
                    this.options.parseBody(headersMap);
                } catch (Exception e) {
                    final String errorPrefix = TextCodec.decode("");
                    throw new Exception(errorPrefix + e.toString());
                }
                body = this.options.getPayload();
            }
            String defaultType = TextCodec.decode("");
            final Map<String, String> headerMap = this.options.getHeaders();
            // The content type comes from the options' own headers, not from targetHeaders, and
            // replaces defaultType only when it is non-empty.
            if(!TextUtils.isEmpty(headerMap.get(typeHeader))){
                defaultType = headerMap.get(typeHeader);
            }
            MediaType mediaType = MediaType.parse(defaultType);
            RequestBody requestBody = RequestBody.create(mediaType, body);
            Request request = new Request.Builder()
                    .url(target)
                    .headers(Headers.of(targetHeaders))
                    .method(TextCodec.decode(""), requestBody)
                    .build();
            // The body request is executed here directly, while the GET path goes through
            // HttpClient.get with the same filtered headers.
            response = HttpClient.client(true).newCall(request).execute();

            SpiderDebug.log(TextCodec.decode("") + mediaType.toString() + TextCodec.decode("") + body);
        }

        // 1. 处理上游的HTTP错误
        if (response.code() < 200 || response.code() >= 300) {
            // The body is closed before throwing so the connection is released. For example, a 304
            // is rejected here and a 204 passes.
            response.body().close();

            final String requestFailed = TextCodec.decode("");
            throw new Exception(ErrorMessages.format(requestFailed, response.code()));
        }
        // 优先从响应头获取类型
        String mimeType = response.headers().get(typeHeader);
        if(TextUtils.isEmpty(mimeType)){
            mimeType = response.headers().get(TextCodec.decode(""));
        }

        // 从响应头或URL路径取得用于判断后缀的名称
        final String fileHeader = TextCodec.decode("");
        // This name is used only for suffix tests. It comes from fileHeader, then from a fallback
        // header, and a replaceFirst result is kept only if it is non-empty.
        String type = response.headers().get(fileHeader);
        if(TextUtils.isEmpty(type)){
            type = response.headers().get(TextCodec.decode(""));
        }
        if (!TextUtils.isEmpty(type)) {
            String tmp = type.replaceFirst(TextCodec.decode(""), TextCodec.decode(""));
            if (!TextUtils.isEmpty(tmp)) {
                type = tmp;
            }
        }

        // okhttp's response.request() is the request that produced this response, so after
        // redirects reqUrl is the last URL, not this.url.
        String reqUrl = response.request().url().toString();
        final URI uri = new URI(reqUrl);
        String extUrl = uri.getPath();
        SpiderDebug.log(TextCodec.decode("") + extUrl);
        // The path is the fallback source for suffix tests. type can still be null when both
        // headers are absent and the URI has no path, and then the header MIME type stands.
        if (TextUtils.isEmpty(type)) {
            type = extUrl;
        }
        // 2. 根据后缀判断内容类型
        final String rewriteType = TextCodec.decode("");
        if (type != null) {
            String skipSuffix = TextCodec.decode("");
            // If skipSuffix ends type or appears anywhere in reqUrl, the response is forced to
            // rewriteType. Otherwise the first suffix in this chain that type ends with sets
            // mimeType, and if none matches, the header value stays.
            if (!type.endsWith(skipSuffix) && !reqUrl.contains(skipSuffix)) {
                if (type.endsWith(TextCodec.decode(""))) {
                    mimeType = TextCodec.decode("");
                } else if (type.endsWith(TextCodec.decode(""))) {
                    mimeType = TextCodec.decode("");
                } else if (type.endsWith(TextCodec.decode(""))) {
                    mimeType = TextCodec.decode("");
                } else if (type.endsWith(TextCodec.decode(""))) {
                    mimeType = TextCodec.decode("");
                } else if (type.endsWith(TextCodec.decode(""))) {
                    mimeType = TextCodec.decode("");
                } else if (type.endsWith(TextCodec.decode(""))) {
                    mimeType = TextCodec.decode("");
                } else if (type.endsWith(TextCodec.decode(""))) {
                    mimeType = TextCodec.decode("");
                } else if (type.endsWith(TextCodec.decode(""))) {
                    mimeType = TextCodec.decode("");
                } else if (type.endsWith(TextCodec.decode(""))) {
                    mimeType = TextCodec.decode("");
                } else if (type.endsWith(TextCodec.decode(""))) {
                    mimeType = TextCodec.decode("");
                }
            } else {
                mimeType = rewriteType;
            }
        }
        SpiderDebug.log(TextCodec.decode("") + mimeType);

        final String lineBreak = TextCodec.decode("");
        final String quoteEnd = TextCodec.decode("");
        String bodyText;
        if (rewriteType.equals(mimeType)) {
            // 3. 重新获取内容并逐行改写，结果按URL缓存
            response.body().close(); // 关闭流，因为我们将使用自己的InputStream

            final LruCache cache = ProxyHandler.contentCache;
            bodyText = (String) cache.get(reqUrl);
            long cacheTime = 0L;
            try {
                // A missing or non-numeric timestamp leaves cacheTime at 0, so the age check fails
                // and the content is fetched again.
                cacheTime = Long.parseLong((String) cache.get(timeKeyPrefix + reqUrl));
            } catch (Exception e) {
                // 没有有效的缓存时间时保持为0
            }
            SpiderDebug.log(TextCodec.decode("") + TextUtils.isEmpty(bodyText) + TextCodec.decode("") + cacheTime);
            // Cached text is reused while it is at most 60 seconds old. For example, stored at
            // 1000 s and read at 1055 s gives 55 and is reused, while 1061 s gives 61 and triggers
            // a refetch.
            if (!TextUtils.isEmpty(bodyText) && System.currentTimeMillis()/1000 - cacheTime<=60) {
                SpiderDebug.log(TextCodec.decode(""));
            } else {
                String fetched = UrlResolver.resolveVariables(reqUrl, targetHeaders, true);
                // The logged preview is capped at 4096 characters. Shorter text logs length minus
                // one characters: 10 logs 9, and 0 logs nothing.
                SpiderDebug.log(TextCodec.decode("") + fetched.substring(0, 0 <= fetched.length()-1? (fetched.length() > 4096?4096:fetched.length()-1) : 0));
                List<String> processLines = new ArrayList<>();
                int itype = 0;
                // itype becomes 4 only when the fetched text lacks the decoded token and no proxy
                // address is set; it applies only to the untagged lines below.
                if(!fetched.contains(TextCodec.decode("")) && TextUtils.isEmpty(proxy)){
                    itype = 4;
                }
                for(String line: fetched.split(lineBreak)){
                    final String tagPrefix = TextCodec.decode("");
                    if(!line.startsWith(tagPrefix)){
                        // Each non-blank untagged line is passed whole to buildProxyUrl, while
                        // blank lines are kept as they are so the line count does not change.
                        if(!line.trim().equals("")) line = ProxyHandler.buildProxyUrl(line, itype, this.proxy, 131072, true);
                    }else if(line.startsWith(tagPrefix)){
                        final String attrStart = TextCodec.decode("");

                        if(line.contains(attrStart)){
                            // The attribute value runs from five characters past where attrStart
                            // begins up to the next quoteEnd, and only the occurrence framed by
                            // attrStart and quoteEnd is replaced.
                            final String sub = line.substring(line.indexOf(attrStart)+5);
                            final String par = sub.substring(0, sub.indexOf(quoteEnd));

                            final String par2 = ProxyHandler.buildProxyUrl(par, 0, this.proxy, 0, false);
                            line = line.replace(attrStart+par+quoteEnd, attrStart+par2+quoteEnd);
                        }
                    }
                    processLines.add(line);
                }
                bodyText = TextUtils.join(lineBreak, processLines);

                cache.put(reqUrl, bodyText);
                // The timestamp is stored in seconds as a string, which matches the Long.parseLong
                // read and the 60-second test above.
                cache.put(timeKeyPrefix.concat(reqUrl), "" + System.currentTimeMillis()/1000);
            }

        } else {
            // 3.1 按请求路径与内容类型选择改写方式
            boolean firstPrefix = (this.options.getUri()).startsWith(TextCodec.decode(""));
            if(firstPrefix){
                bodyText = rewriteQuotedUrls(response, reqUrl, lineBreak, quoteEnd);
            }else{
                boolean secondPrefix = (this.options.getUri()).startsWith(TextCodec.decode(""));
                final String typePrefix = TextCodec.decode("");
                if(secondPrefix && mimeType != null && mimeType.startsWith(typePrefix)){
                    bodyText = rewriteQuotedUrls(response, reqUrl, lineBreak, quoteEnd);
                }else if(mimeType != null && (mimeType.startsWith(typePrefix) || mimeType.contains(TextCodec.decode("")) || mimeType.contains(TextCodec.decode("")))){
                    bodyText = rewritePatternUrls(response, reqUrl, lineBreak, dataMarker);
                }else{
                    bodyText = null;
                }
            }
        }

        // 4. 构建最终响应
        HttpResponse finalResponse;
        final String lengthHeader = TextCodec.decode("");
        String lengthValue = response.headers().get(lengthHeader);
        // Only text longer than 10 characters is served from memory; a null or shorter bodyText
        // falls to the stream branch below.
        if (bodyText != null && bodyText.length() > 10) {
            // getBytes with a charset name can throw UnsupportedEncodingException, which leaves
            // fetch() through SneakyThrows.
            final byte[] content = bodyText.getBytes(TextCodec.decode(""));
            final ByteArrayInputStream inputStream = new ByteArrayInputStream(content);

            if (rewriteType.equals(mimeType)) {
                finalResponse = ResponseBuilder.streamResponse(ResponseKind.fromCode(response.code()), mimeType, inputStream);

                // The two builders are the same; only the rewriteType response gets the fixed
                // fileHeader value added.
                finalResponse.addHeader(fileHeader, TextCodec.decode(""));

                SpiderDebug.log(TextCodec.decode(""));
            } else {
                finalResponse = ResponseBuilder.streamResponse(ResponseKind.fromCode(response.code()), mimeType, inputStream);

                SpiderDebug.log(TextCodec.decode(""));
            }
            SpiderDebug.log(TextCodec.decode("") + bodyText.length() + TextCodec.decode("") + bodyText.substring(0, bodyText.length() > 4096?4096:bodyText.length()-1));
        } else {

            if(lengthValue != null && !lengthValue.isEmpty()){
                // A non-numeric length header makes Long.parseLong throw NumberFormatException.
                finalResponse = ResponseBuilder.sizedResponse(ResponseKind.fromCode(response.code()), mimeType, response.body().byteStream(), Long.parseLong(lengthValue));
            }else{
                finalResponse = ResponseBuilder.streamResponse(ResponseKind.fromCode(response.code()), mimeType, response.body().byteStream());
            }
        }

        // 5. 复制上游响应头并补充固定头部
        for (String key : response.headers().names()) {
            String value = response.headers().get(key);
            // For rewriteType responses, one more upstream header is dropped as well.
            if (key != null && rewriteType.equals(mimeType) && key.equalsIgnoreCase(TextCodec.decode(""))) {
                continue;
            }
            if (key != null && !key.equalsIgnoreCase(typeHeader) && !key.equalsIgnoreCase(lengthHeader)) {
                finalResponse.addHeader(key, value);
            }
        }

        final String extraHeader = TextCodec.decode("");
        final String extraValue = TextCodec.decode("");

        // The same value is attached to all three fixed header names.
        finalResponse.addHeader(extraHeader, extraValue);
        finalResponse.addHeader(TextCodec.decode(""), extraValue);
        finalResponse.addHeader(TextCodec.decode(""), extraValue);

        return finalResponse;
    }
    /**
     * The matched URLs are rewritten to proxy URLs using four patterns applied in order on each
     * line. Each matcher scans the line as it was when that matcher was created, and
     * String.replace swaps every occurrence of the matched text in the line, not only the one at
     * the match position.
     */
    private String rewritePatternUrls(Response response, String reqUrl, String lineBreak, String dataMarker) throws IOException {
        String rewritten;
        // 读取完整的响应内容
        final String content = response.body().string();
        response.body().close();

        List<String> processedLines = new ArrayList<>();

        // This flag is computed once for the whole content and only alters the proxy URLs from the
        // two pair patterns.
        boolean startsWithTag = content.trim().startsWith(TextCodec.decode(""));

        for (String line : content.split(lineBreak)) {
            String newLine = line;

            // 模式1：两段拼接的URL
            Matcher firstPairMatcher = firstPairPattern.matcher(newLine);
            while (firstPairMatcher.find()) {
                String separator = TextCodec.decode("");
                String realUrl = firstPairMatcher.group(1) + separator + firstPairMatcher.group(2);
                String absoluteUrl = IoUtil.resolveUrl(reqUrl, realUrl);
                // The shifted-flag expression evaluates to 0, the same type the quoted rewriter
                // passes.
                String proxyUrl = ProxyHandler.buildProxyUrl(absoluteUrl, (0<<6)|(0<<5)|(0), proxy, 0, false);
                if(startsWithTag){
                    proxyUrl = proxyUrl.replace(TextCodec.decode(""), "").replace(dataMarker, TextCodec.decode(""));
                }
                newLine = newLine.replace( realUrl, proxyUrl);
            }

            // 模式2：另一种两段拼接的URL
            Matcher secondPairMatcher = secondPairPattern.matcher(newLine);
            while (secondPairMatcher.find()) {
                String separator = TextCodec.decode("");
                String realUrl = secondPairMatcher.group(1) + separator + secondPairMatcher.group(2);
                String absoluteUrl = IoUtil.resolveUrl(reqUrl, realUrl);
                String proxyUrl = ProxyHandler.buildProxyUrl(absoluteUrl, (0<<6)|(0<<5)|(0), proxy, 0, false);
                if(startsWithTag){
                    proxyUrl = proxyUrl.replace(TextCodec.decode(""), "").replace(dataMarker, TextCodec.decode(""));
                }
                newLine = newLine.replace( realUrl, proxyUrl);
            }

            // 模式3：单个URL，只处理符合URL规则或含分隔符的值
            Matcher firstUrlMatcher = firstUrlPattern.matcher(newLine);
            while (firstUrlMatcher.find()) {
                String realUrl = firstUrlMatcher.group(1);
                String pathMark = TextCodec.decode("");
                // A single URL is rewritten only when StringUtil2.URL_PATTERN finds a match in it
                // or it contains pathMark; anything else is left unchanged.
                if (!StringUtil2.URL_PATTERN.matcher(realUrl).find() && !realUrl.contains(pathMark)) continue;
                String absoluteUrl = IoUtil.resolveUrl(reqUrl, realUrl);
                String proxyUrl = ProxyHandler.buildProxyUrl(absoluteUrl, (0<<6)|(0<<5)|(0), proxy, 0, false);
                newLine = newLine.replace( realUrl, proxyUrl);
            }

            // 模式4：另一种单个URL，规则同上
            Matcher secondUrlMatcher = secondUrlPattern.matcher(newLine);
            while (secondUrlMatcher.find()) {
                String realUrl = secondUrlMatcher.group(1);
                String pathMark = TextCodec.decode("");
                if(!StringUtil2.URL_PATTERN.matcher(realUrl).find() && !realUrl.contains(pathMark)) continue;
                String absoluteUrl = IoUtil.resolveUrl(reqUrl, realUrl);
                String proxyUrl = ProxyHandler.buildProxyUrl(absoluteUrl, (0<<6)|(0<<5)|(0), proxy, 0, false);
                newLine = newLine.replace( realUrl, proxyUrl);
            }

            processedLines.add(newLine);
        }
        rewritten = TextUtils.join(lineBreak, processedLines);
        return rewritten;
    }
    /**
     * Only the two single-URL patterns are applied. A value is rewritten when it contains none of
     * the three excluded tokens and starts with one of the three prefixes, and only its occurrence
     * between quoteStart and quoteEnd is replaced.
     */
    private String rewriteQuotedUrls(Response response, String reqUrl, String lineBreak, String quoteEnd) throws IOException {
        String rewritten;
        // 读取完整的响应内容
        final String content = response.body().string();
        response.body().close();

        List<String> processedLines = new ArrayList<>();
        for (String line : content.split(lineBreak)) {
            String newLine = line;

            final String excluded = TextCodec.decode("");
            final String excluded2 = TextCodec.decode("");
            final String excluded3 = TextCodec.decode("");
            final String prefix = TextCodec.decode("");
            final String prefix2 = TextCodec.decode("");
            final String prefix3 = TextCodec.decode("");

            Matcher firstUrlMatcher = firstUrlPattern.matcher(newLine);
            while (firstUrlMatcher.find()) {
                String realUrl = firstUrlMatcher.group(1);
                if(!realUrl.contains(excluded) && !realUrl.contains(excluded2) && !realUrl.contains(excluded3)){
                    if(!realUrl.startsWith(prefix) && !realUrl.startsWith(prefix2) && !realUrl.startsWith(prefix3)){
                        continue;
                    }

                    String absoluteUrl = IoUtil.resolveUrl(reqUrl, realUrl);
                    String proxyUrl = ProxyHandler.buildProxyUrl(absoluteUrl, 0, proxy, 0, false);
                    final String quoteStart = TextCodec.decode("");
                    newLine = newLine.replace(quoteStart+realUrl+quoteEnd, quoteStart+proxyUrl+quoteEnd);
                }
            }
            Matcher secondUrlMatcher = secondUrlPattern.matcher(newLine);
            while (secondUrlMatcher.find()) {
                String realUrl = secondUrlMatcher.group(1);
                if(!realUrl.contains(excluded) && !realUrl.contains(excluded2) && !realUrl.contains(excluded3)){
                    if(!realUrl.startsWith(prefix) && !realUrl.startsWith(prefix2) && !realUrl.startsWith(prefix3)){
                        continue;
                    }

                    String absoluteUrl = IoUtil.resolveUrl(reqUrl, realUrl);
                    String proxyUrl = ProxyHandler.buildProxyUrl(absoluteUrl, 0, proxy, 0, false);
                    final String quoteStart = TextCodec.decode("");
                    newLine = newLine.replace(quoteStart+realUrl+quoteEnd, quoteStart+proxyUrl+quoteEnd);
                }
            }

            processedLines.add(newLine);
        }
        rewritten = TextUtils.join(lineBreak, processedLines);
        return rewritten;
    }

    /**
     * A null or empty name counts as ignored. Other names are lowercased and compared with four
     * decoded names, so the match ignores case.
     */
    public static boolean isIgnoredHeader(String name) {
        if (TextUtils.isEmpty(name)) {
            return true;
        }
        String lowerName = name.toLowerCase();
        return lowerName.equals(TextCodec.decode("")) ||
                lowerName.equals(TextCodec.decode("")) ||
                lowerName.equals(TextCodec.decode("")) ||
                lowerName.equals(TextCodec.decode(""));
    }

}
