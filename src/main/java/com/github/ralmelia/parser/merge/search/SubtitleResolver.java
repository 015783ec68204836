/*
 * Resolves a text payload for a video by searching several sources, and serves it as a response
 * tuple. handleRequest is the entry point: a direct url parameter goes straight to fetchSubtitle,
 * and otherwise the title, number and episode are normalised. It then consults a 60-second
 * LruCache, tries findBestMatch, and finally runs three search tasks in parallel, keeping the
 * longest non-empty result. fetchSubtitle caches each result on disk under a hash of the URL, then
 * either calls a remote endpoint through postQuery or races three lookups with invokeAny. The
 * static executor, resultCache and compiled patterns are shared by all callers, and the two
 * extract methods are synchronized on the class.
 */
package com.github.ralmelia.parser.merge.search;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LruCache;

import com.github.ralmelia.crawler.SpiderDebug;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import com.github.ralmelia.parser.merge.session.DialogHolder;
import com.github.ralmelia.parser.merge.session.SessionManager;
import com.github.ralmelia.parser.merge.model.VodItem;
import com.github.ralmelia.parser.merge.model.VodResponse;
import com.github.ralmelia.spider.Init;
import com.github.ralmelia.spider.Iqiyi;
import com.github.ralmelia.spider.Proxy;
import com.github.ralmelia.spider.StringUtil;
import com.github.ralmelia.spider.merge.TextCodec;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SubtitleResolver {

    /**
     * Substrings removed from each entry's text in queryCandidates, applied in array order, after
     * the skip check on the raw text.
     */
    private static String[] stripTokens = {TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode("")};
    /**
     * Unbounded cached pool shared by invokeAny in fetchSubtitle and invokeAll in handleRequest;
     * it creates threads on demand, reuses idle ones and is never shut down here.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();

    // ── Regex patterns for number/title parsing ──
    private static Pattern titlePattern = Pattern.compile(TextCodec.decode(""));
    /**
     * handleRequest replaces the episode input with group 1 when this pattern finds a match.
     */
    private static Pattern trailingTagPattern = Pattern.compile(TextCodec.decode(""));
    /**
     * Group 2 is the episode number; extractEpisodeNumber uses it as a fallback, and searchIqiyi
     * reads page numbers with it.
     */
    private static Pattern episodeNumberPattern = Pattern.compile(TextCodec.decode(""));
    /**
     * Tried first by extractNumber (group 1); handleRequest also uses a match on the episode input
     * to override playFrom.
     */
    private static Pattern chapterPattern = Pattern.compile(TextCodec.decode(""));
    /**
     * Second pattern extractNumber tries when chapterPattern does not match.
     */
    private static Pattern seasonPattern = Pattern.compile(TextCodec.decode(""));
    /**
     * Last fallback in extractNumber; group 1 becomes the number.
     */
    private static Pattern numberPattern = Pattern.compile(TextCodec.decode(""));
    /**
     * A match on the episode input in handleRequest overrides playFrom, but only when
     * chapterPattern did not match.
     */
    private static Pattern sequelPattern = Pattern.compile(TextCodec.decode(""));
    /**
     * Group 1 is the bare title; handleRequest also takes group 2 as the number when none was
     * supplied.
     */
    private static Pattern suffixPattern = Pattern.compile(TextCodec.decode(""));
    /**
     * Used with matches(), so it must cover the whole title; group 1 replaces it.
     */
    private static Pattern bracketPattern = Pattern.compile(TextCodec.decode(""));
    /**
     * findBestMatch loops over every match and keeps the last group 1 as the video id.
     */
    private static Pattern urlIdPattern = Pattern.compile(TextCodec.decode(""));
    /**
     * Group 2 holds the link embedded in each entry's play field.
     */
    private static Pattern prefixPattern = Pattern.compile(TextCodec.decode(""));

    /**
     * Holds at most 16 entries, evicting the least recently used. Each value is a seconds
     * timestamp, a separator constant, then the payload, and handleRequest treats entries 60 or
     * more seconds old as misses.
     */
    private static LruCache<String, String> resultCache = new LruCache<>(16);


    // ── Candidate Query ──

    public static String queryCandidates(String name) {
        // Fallback language label, used for any code missing from the languages map.
        String down = TextCodec.decode("");
        // Log prefix only; it does not affect the request.
        String logPrefix = TextCodec.decode("");
        // The search endpoint; the encoded name is appended directly.
        String searchPrefix = TextCodec.decode("");

        try {
            // Header map sent with the search request; it holds one fixed entry.
            HashMap<String, String> zmapHttpHeaders = new HashMap<>();
            zmapHttpHeaders.put(TextCodec.decode(""), TextCodec.decode(""));
            // Maps source language codes to output labels; one code is mapped explicitly to the
            // fallback label.
            HashMap<String, String> languages = new HashMap<>();
            languages.put(TextCodec.decode(""), TextCodec.decode(""));
            languages.put(TextCodec.decode(""), TextCodec.decode(""));
            languages.put(TextCodec.decode(""), down);
            languages.put(TextCodec.decode(""), TextCodec.decode(""));
            List<String> subtitles = new ArrayList<>();

            // URLEncoder.encode(String) uses the platform default charset.
            String finalSearchUrl = searchPrefix + URLEncoder.encode(name);
            SpiderDebug.log(logPrefix + finalSearchUrl);

            // Derives a client with 10-second connect, read and write timeouts for this call only.
            String json = com.github.ralmelia.parser.merge.tls.HttpClient.execute(com.github.ralmelia.parser.merge.tls.HttpClient.client().newBuilder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS).build(), finalSearchUrl, zmapHttpHeaders);
            // The body must be a JSON object holding a named array of arrays; any other shape
            // throws, and the catch returns null.
            JsonArray data = JsonParser.parseString(json).getAsJsonObject().getAsJsonArray(TextCodec.decode(""));
            for (JsonElement elem : data) {
                JsonArray subtitle = elem.getAsJsonArray();
                // Fields are read by position: 0 is the id, 4 the text, 1 the language code, 2 the
                // colour and 7 an optional extra field.
                int id = subtitle.get(0).getAsInt();
                String cname = subtitle.get(4).getAsString();
                // Entries whose raw text contains either marker are dropped before any cleanup.
                if (cname.contains(TextCodec.decode("")) || cname.contains(TextCodec.decode(""))) {
                    continue;
                }
                for (String token : stripTokens) {
                    cname = cname.replace(token, "");
                }
                String lang = subtitle.get(1).getAsString();
                String rgb = subtitle.get(2).getAsString();
                // Index 7 is read only when the entry has at least eight elements; shorter entries
                // get a fixed default.
                String aegisub = subtitle.size() > 7 ? subtitle.get(7).getAsString() : TextCodec.decode("");
                // An empty mapping is treated the same as an unknown code, so both get the
                // fallback label.
                if (TextUtils.isEmpty(languages.get(lang))) {
                    lang = down;
                } else {
                    lang = languages.get(lang);
                }
                // A fixed marker is removed so that what remains can be parsed as hexadecimal.
                rgb = rgb.replace(TextCodec.decode(""), "");
                // Pad the colour value to six hex digits
                if (rgb.length() < 6) {
                    // Padding is on the right with F, so "80" becomes "80FFFF", which is 8454143
                    // as an int. Values of six or more digits are left as they are.
                    StringBuilder rgbBuilder = new StringBuilder(6);
                    rgbBuilder.append(rgb);
                    while (rgbBuilder.length() < 6) {
                        rgbBuilder.append('F');
                    }
                    rgb = rgbBuilder.toString();
                }
                // parseInt with radix 16 throws on non-hex input, which aborts the whole call with
                // null rather than skipping just this entry.
                subtitles.add(String.format(TextCodec.decode(""), id, lang, aegisub.toLowerCase().replace(TextCodec.decode(""), ""), Integer.parseInt(rgb, 16), cname));
            }

            // An empty result is still returned wrapped, but only after a 5-second pause.
            if (subtitles.size() == 0) {
                SystemClock.sleep(5000);
            }

            // Entries are concatenated with no separator between the fixed opening and closing
            // constants.
            return TextCodec.decode("") + TextUtils.join("", subtitles) + TextCodec.decode("");
        } catch (Exception e) {
            // Every failure returns null after a 5-second pause; fetchSubtitle and handleRequest
            // treat null and empty alike through TextUtils.isEmpty.
            e.printStackTrace();
            SystemClock.sleep(5000);
            return null;
        }
    }

    /** Normalized Levenshtein similarity between two strings, from 0.0 to 1.0 */
    public static double similarity(String s1, String s2) {
        // Null input is rejected rather than treated as empty.
        if (s1 == null || s2 == null) {
            throw new IllegalArgumentException(TextCodec.decode(""));
        }

        // Classic Levenshtein table, where dp[i][j] is the edit distance between the first i chars
        // of s1 and the first j of s2. Memory grows as len1 times len2.
        int len1 = s1.length(), len2 = s2.length();
        double maxLength = Math.max(len1, len2);
        if (maxLength > 0) {
            int[][] dp = new int[len1 + 1][len2 + 1];
            for (int i = 1; i <= len1; i++) {
                dp[i][0] = i;
            }
            for (int j = 1; j <= len2; j++) {
                dp[0][j] = j;
            }

            for (int i = 1; i <= len1; i++) {
                for (int j = 1; j <= len2; j++) {
                    int cost = (s1.charAt(i - 1) == s2.charAt(j - 1)) ? 0 : 1;
                    // The three options are deletion, insertion and substitution; an equal
                    // character costs 0.
                    dp[i][j] = Math.min(Math.min(dp[i - 1][j] + 1, dp[i][j - 1] + 1), dp[i - 1][j - 1] + cost);
                }
            }
            // Distance is scaled by the longer length: "kitten" and "sitting" have distance 3 and
            // length 7, giving 4/7, about 0.571.
            return (maxLength - dp[len1][len2]) / maxLength;
        }
        // Both strings are empty here, and they count as identical.
        return 1.0;
    }

    /**
     * Returns "" for URLs without the required prefix, for empty lookups and on any error; a
     * non-empty result is cached on disk so repeat calls skip the network.
     */
    public static String fetchSubtitle(String url) {
        try {
            String nzb = TextCodec.decode("");
            if (!TextUtils.isEmpty(url) && url.startsWith(TextCodec.decode(""))) {
                // The part before the first marker is the cache and lookup key; without a marker
                // the whole URL is used.
                String fltimestamp = url.substring(0, url.indexOf(nzb) > -1 ? url.indexOf(nzb) : url.length());
                File dir = new File(IoUtil.getAppDir(), TextCodec.decode(""));
                if (!dir.exists()) dir.mkdir();
                // The file name is a hash of the key, so equal keys share one cache file.
                File file = new File(dir, StringUtil2.hash(fltimestamp) + TextCodec.decode(""));
                // A cached file is returned as is, with no freshness check.
                if (file.exists()) return IoUtil.readFile(file);
                String subtitle;
                // The remote route requires initialisation or reachability, local-only mode off,
                // and a session that is not ready; everything else takes the parallel route.
                if ((Init.initialized || Init.reachable) && !DialogHolder.getInstance().isLocalOnly() && !SessionManager.getInstance().isReady()) {
                    LruCache<String, String> urlCache = com.github.ralmelia.parser.merge.download.ProxyHandler.urlCache;
                    String prefix;
                    // A configured server URL wins and also sets Init.initialized, which changes
                    // this condition and the prefix choice for later calls.
                    if (!TextUtils.isEmpty(DialogHolder.getInstance().getServerUrl())) {
                        Init.initialized = true;
                        prefix = DialogHolder.getInstance().getServerUrl();
                    } else {
                        prefix = Init.initialized ? TextCodec.decode("") : TextCodec.decode("");
                    }
                    // The prefix is inserted into a fixed template to build the endpoint postQuery
                    // calls.
                    subtitle = postQuery(fltimestamp, String.format(TextCodec.decode(""), prefix));
                } else {
                    List<Callable<String>> taskList = new ArrayList<>();
                    taskList.add(new FirstLookupTask(fltimestamp));
                    taskList.add(new SecondLookupTask(fltimestamp));
                    taskList.add(() -> SubtitleResolver.queryCandidates(fltimestamp));
                    // invokeAny returns the first task that finishes without throwing and cancels
                    // the rest; if all throw, the ExecutionException lands in the catch.
                    subtitle = executor.invokeAny(taskList);
                }
                // Empty results are not written, so the next call tries again.
                if (TextUtils.isEmpty(subtitle)) {
                    return "";
                }
                IoUtil.writeFile(file, subtitle);
                return subtitle;
            } else {
                return "";
            }
        } catch (Exception e) {
            // Errors are shown to the user through Messenger instead of being rethrown.
            Messenger.show(e.getMessage());
            return "";
        }
    }

    /**
     * text is the video page URL; the remote endpoint receives it with a source label chosen from
     * its host.
     */
    public static String postQuery(String text, String url) {
        String path = TextCodec.decode("");
        String logPrefix = TextCodec.decode("");

        try {
            // getHost can return null for a URL with no host; the NullPointerException is caught
            // and "" is returned.
            Uri uri = Uri.parse(text);
            String domain = uri.getHost();
            String source;
            // Host markers are checked in order and the first match decides the source; an unknown
            // host sends an empty source.
            if (domain.contains(TextCodec.decode(""))) {
                source = TextCodec.decode("");
            } else if (domain.contains(TextCodec.decode(""))) {
                source = TextCodec.decode("");
            } else if (domain.contains(TextCodec.decode(""))) {
                source = TextCodec.decode("");
            } else if (domain.contains(TextCodec.decode(""))) {
                source = TextCodec.decode("");
            } else if (domain.contains(TextCodec.decode(""))) {
                source = TextCodec.decode("");
            } else {
                source = "";
            }

            // The request parameter is a small JSON object holding the source and the page URL,
            // URL-encoded and appended to the endpoint.
            JsonObject vodIdObj = new JsonObject();
            vodIdObj.addProperty(TextCodec.decode(""), source);
            vodIdObj.addProperty(TextCodec.decode(""), text);

            url = url + URLEncoder.encode(vodIdObj.toString());
            SpiderDebug.log(logPrefix + url);
            String html = com.github.ralmelia.parser.merge.tls.HttpClient.execute(com.github.ralmelia.parser.merge.tls.HttpClient.client().newBuilder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS).build(), url, null);
            // An empty body costs a 5-second pause but is still returned below.
            if (html.length() == 0) {
                SystemClock.sleep(5000);
            }
            // The fixed path constant is prepended to whatever body came back.
            return path.concat(html);
        } catch (Exception e) {
            e.printStackTrace();
            SystemClock.sleep(5000);
            return "";
        }
    }


    /**
     * Searches by title, picks the entry whose number matches the episode, and returns
     * fetchSubtitle of its link; every miss returns "" or the fixed default.
     */
    public static String findBestMatch(String title, String episode) {
        String localName = TextCodec.decode("");
        String headerKey = TextCodec.decode("");
        String result = TextCodec.decode("");
        try {
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(episode)) {
                return result;
            }

            // Only the title part found by suffixPattern is searched.
            Matcher matcher = suffixPattern.matcher(title.trim());
            if (matcher.find()) {
                title = matcher.group(1).trim();
            }

            String url = TextCodec.decode("") + URLEncoder.encode(title);
            HashMap<String, String> headers = new HashMap<>();
            headers.put(headerKey, localName);
            String html = com.github.ralmelia.parser.merge.tls.HttpClient.get(url, headers, false);
            // When several ids match, the last one in the page wins.
            matcher = urlIdPattern.matcher(html);
            String vodId = null;
            while (matcher.find()) {
                vodId = matcher.group(1);
            }

            if (TextUtils.isEmpty(vodId)) {
                SpiderDebug.log(TextCodec.decode(""));
                return "";
            }

            SpiderDebug.log(TextCodec.decode("") + vodId);
            // The site value starts as a default and is replaced by the first marker found in the
            // search page.
            String site = TextCodec.decode("");
            if (html.contains(TextCodec.decode(""))) {
                site = TextCodec.decode("");
            } else if (html.contains(TextCodec.decode(""))) {
                site = TextCodec.decode("");
            } else if (html.contains(TextCodec.decode(""))) {
                site = TextCodec.decode("");
            }

            // A fixed template has two placeholders, filled with the id and the site.
            url = TextCodec.decode("").replace(TextCodec.decode(""), vodId).replace(TextCodec.decode(""), site);
            SpiderDebug.log(TextCodec.decode("") + vodId + TextCodec.decode("") + site + TextCodec.decode("") + url);
            headers = new HashMap<>();
            headers.put(headerKey, localName);
            String body = com.github.ralmelia.parser.merge.tls.HttpClient.get(url, headers, false);
            JSONObject jsonObject;
            // A non-JSON body is logged and yields "" rather than the default.
            try {
                jsonObject = new JSONObject(body);
            } catch (Exception e) {
                e.printStackTrace();
                SpiderDebug.log(TextCodec.decode("") + body);
                return "";
            }

            // Walks a fixed nested path, taking element 0 at two levels; a missing key throws
            // JSONException, which falls through to the default.
            JSONArray videoList = jsonObject.getJSONObject(TextCodec.decode("")).getJSONObject(TextCodec.decode("")).getJSONArray(TextCodec.decode("")).getJSONObject(0).getJSONObject(TextCodec.decode("")).getJSONArray(TextCodec.decode("")).getJSONObject(0).getJSONArray(TextCodec.decode(""));

            // If any selected element on the search page contains the marker, the numbering scheme
            // switches to extractNumber.
            boolean useNumber = false;
            Iterator<Element> elements = Jsoup.parse(html).select(TextCodec.decode("")).iterator();
            while (elements.hasNext()) {
                String text = elements.next().text();
                if (text.contains(TextCodec.decode(""))) {
                    useNumber = true;
                    break;
                }
            }

            for (int i = 0; i < videoList.length(); i++) {
                JSONObject video = videoList.getJSONObject(i);
                String vodName = video.getString(TextCodec.decode(""));
                String playFrom = video.getString(TextCodec.decode(""));
                matcher = prefixPattern.matcher(playFrom);
                if (matcher.find()) {
                    playFrom = matcher.group(2);
                }
                // URLDecoder.decode(String) uses the platform default charset.
                playFrom = URLDecoder.decode(playFrom);

                String number = "";
                String episodeNumber = "";

                if (useNumber) {
                    number = extractNumber(vodName);
                    episodeNumber = extractNumber(episode);
                }
                String prefixChar = TextCodec.decode("");
                // The numeric scheme applies only when both numbers exist and the episode number
                // is neither excluded value; only the episode side is normalised, and only when it
                // is shorter than 4 characters.
                if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(episodeNumber) && !episodeNumber.equals(TextCodec.decode("")) && !episodeNumber.equals(TextCodec.decode(""))) {
                    if (episodeNumber.length() < 4) {
                        episodeNumber = StringUtil.removePrefixChar(episodeNumber, prefixChar);
                    }
                } else {
                    // Otherwise both sides go through extractEpisodeNumber and the same prefix
                    // normalisation.
                    number = StringUtil.removePrefixChar(extractEpisodeNumber(vodName), prefixChar);
                    episodeNumber = StringUtil.removePrefixChar(extractEpisodeNumber(episode), prefixChar);
                }

                // Plain string equality, so "01" and "1" differ unless normalisation removed the
                // prefix.
                if (number.equals(episodeNumber)) {
                    SpiderDebug.log(TextCodec.decode("") + playFrom);
                    return fetchSubtitle(playFrom);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns {status 200, a fixed content type, a stream of the body}; the body is "" on any
     * caught failure.
     */
    public static Object[] handleRequest(Map<String, String> params) {
        String tempString;
        String subtitle = "";
        String body = "";

        // A direct url parameter skips all title searching.
        String url = params.get(TextCodec.decode(""));
        if (TextUtils.isEmpty(url)) {
            // These four keys must be present: a missing one throws a NullPointerException from
            // trim, and this method does not catch it.
            String playFrom = params.get(TextCodec.decode("")).trim();
            String number = params.get(TextCodec.decode("")).trim();
            String title = params.get(TextCodec.decode("")).trim();
            String input3 = params.get(TextCodec.decode("")).trim();

            Matcher matcher = bracketPattern.matcher(title);
            synchronized (matcher) {
                if (matcher.matches()) {
                    title = matcher.group(1);
                }
            }

            title = title.trim();
            // A leading marker character is dropped, one character only.
            if (title.startsWith(TextCodec.decode("")) || title.startsWith(TextCodec.decode(""))) {
                title = title.substring(1);
            }

            matcher = suffixPattern.matcher(title.trim());
            // The title is split into title and number only when no number was supplied.
            if (TextUtils.isEmpty(number) && matcher.find()) {
                title = matcher.group(1);
                number = matcher.group(2);
            }
            matcher = trailingTagPattern.matcher(input3);
            if (matcher.find()) {
                input3 = matcher.group(1);
            }

            // The keyword list comes from one constant split on a separator; when playFrom
            // contains none of the keywords, the episode input may override playFrom.
            boolean hasKeyword = false;
            for (String part : TextCodec.decode("").split(TextCodec.decode(""))) {
                if (playFrom.contains(part)) {
                    hasKeyword = true;
                    break;
                }
            }
            if (!hasKeyword) {
                if (chapterPattern.matcher(input3).find()) {
                    playFrom = TextCodec.decode("");
                } else if (sequelPattern.matcher(input3).find()) {
                    playFrom = TextCodec.decode("");
                }
            }

            // The cache key combines playFrom, number, title and the episode input, so any
            // difference in them is a separate entry.
            String pattern = com.github.ralmelia.parser.merge.util.CacheKeys.build(new StringBuilder().append(playFrom).append(TextCodec.decode("")).append(number).append(TextCodec.decode("")).append(title), TextCodec.decode(""), input3);

            // Cached results are reused for up to 60 seconds
            boolean tag = false;
            String cached = resultCache.get(pattern);
            if (!TextUtils.isEmpty(cached)) {
                long currentTime = System.currentTimeMillis() / 1000;
                // The text before the first separator is the stored seconds timestamp; for
                // example, stored at 1000 and read at 1059 gives diff 59, a hit, while 1060 is a
                // miss.
                long startTime = Long.parseLong(cached.split(TextCodec.decode(""))[0]);
                long diff = currentTime - startTime;
                if (diff < 60) {
                    // Skips exactly four characters from the separator's index to reach the
                    // payload.
                    subtitle = cached.substring(cached.indexOf(TextCodec.decode("")) + 4);
                    tag = true;
                }
            }
            if (!tag && TextUtils.isEmpty(subtitle)) {
                try {
                    if (TextUtils.isEmpty(subtitle)) {
                        // findBestMatch runs alone first; the parallel searches run only if it
                        // yields nothing.
                        tempString = findBestMatch(title, input3);
                        // The fixed default string from findBestMatch counts as no result.
                        if (tempString.equals(TextCodec.decode(""))) {
                            tempString = "";
                        }
                        SpiderDebug.log(TextCodec.decode("") + (TextUtils.isEmpty(tempString) ? 0 : tempString.length()));
                        if (!TextUtils.isEmpty(tempString) && tempString.length() > subtitle.length()) {
                            subtitle = tempString;
                        }
                    }

                    if (TextUtils.isEmpty(subtitle)) {
                        List<Callable<String>> taskList = new ArrayList<>();
                        taskList.add(new QqSearchTask(playFrom, number, title, input3));
                        taskList.add(new YouKuSearchTask(playFrom, number, title, input3));
                        String finalPlayFrom = playFrom;
                        String finalNumber = number;
                        String finalTitle = title;
                        String finalInput3 = input3;
                        taskList.add(() -> SubtitleResolver.searchIqiyi(finalPlayFrom, finalNumber, finalTitle, finalInput3));
                        // invokeAll waits for all three tasks, with no time limit.
                        List<Future<String>> results = executor.invokeAll(taskList);

                        subtitle = "";
                        for (Future<String> result : results) {
                            // get rethrows a task's exception as ExecutionException; the catch
                            // then leaves body empty and skips caching.
                            String r = result.get();
                            if (r.equals(TextCodec.decode(""))) {
                                r = "";
                            }
                            SpiderDebug.log(TextCodec.decode("") + (TextUtils.isEmpty(r) ? 0 : r.length()));
                            // Keeps the longest non-empty result, so lengths 0, 1200 and 800 pick
                            // 1200; on a tie the earlier task wins.
                            if (!TextUtils.isEmpty(r) && r.length() > subtitle.length()) {
                                subtitle = r;
                            }
                        }
                    }

                    long currentTime = System.currentTimeMillis() / 1000;
                    // Stored even when empty, so an empty answer is also reused for the next 60
                    // seconds.
                    resultCache.put(pattern, currentTime + TextCodec.decode("") + subtitle);
                    body = subtitle;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                body = subtitle;
            }
        } else {
            body = fetchSubtitle(url);
        }

                // The user sees one of two messages, depending on whether anything was found.
                Messenger.show(TextUtils.isEmpty(body) ? TextCodec.decode("")

                : TextCodec.decode(""));
        // getBytes uses the platform default charset.
        return new Object[]{200, TextCodec.decode(""), new ByteArrayInputStream(body.getBytes())};
    }

    /**
     * Searches through the Iqiyi spider, checks title similarity, then picks a page by
     * category-specific episode rules; every no-match path returns the jsonObject default.
     */
    public static String searchIqiyi(String playFrom, String number, String title, String episode) {
        String jsonObject = TextCodec.decode("");
        try {
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(episode)) {
                // Maps play-source markers to category labels; HashMap order is unspecified, so
                // the first matching key found is not fixed.
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put(TextCodec.decode(""), TextCodec.decode(""));
                hashMap.put(TextCodec.decode(""), TextCodec.decode(""));
                hashMap.put(TextCodec.decode(""), TextCodec.decode(""));
                hashMap.put(TextCodec.decode(""), TextCodec.decode(""));
                String bestCategory = "";
                for (String key : hashMap.keySet()) {
                    if (playFrom.contains(key)) {
                        bestCategory = hashMap.get(key);
                        break;
                    }
                }
                Iqiyi iqiyi = new Iqiyi();
                try {
                    // An init failure is only logged; the search still runs.
                    iqiyi.init(Init.context());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String searchIqiyi = iqiyi.searchContent(title, true);
                SpiderDebug.log(TextCodec.decode("") + searchIqiyi);
                if (TextUtils.isEmpty(searchIqiyi)) {
                    return jsonObject;
                }
                JsonArray asJsonArray = JsonParser.parseString(searchIqiyi).getAsJsonObject().get(TextCodec.decode("")).getAsJsonArray();
                if (asJsonArray.size() == 0) {
                    return jsonObject;
                }
                // The first result is the default choice.
                JsonObject asJsonObject = asJsonArray.get(0).getAsJsonObject();
                // With a known category, the first result whose category field contains it and
                // whose second field is empty or contains the number (or no number was given)
                // replaces the default.
                if (!TextUtils.isEmpty(bestCategory)) {
                    Iterator<JsonElement> it = asJsonArray.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        JsonObject next = it.next().getAsJsonObject();
                        String asString = next.get(TextCodec.decode("")).getAsString();
                        String asString2 = next.get(TextCodec.decode("")).getAsString();
                        if (asString.contains(bestCategory) && (TextUtils.isEmpty(number) || TextUtils.isEmpty(asString2) || (!TextUtils.isEmpty(asString2) && asString2.contains(number)))) {
                            asJsonObject = next;
                            break;
                        }
                    }
                }
                // Compares only the text before the first separator on each side, and rejects the
                // result below 0.5; "kitten" against "sitting" scores about 0.571 and passes.
                if (similarity(asJsonObject.get(TextCodec.decode("")).getAsString().split(TextCodec.decode(""))[0], title.split(TextCodec.decode(""))[0]) < 0.5d) {
                    return jsonObject;
                }
                // Category is recomputed from the chosen result, since that may differ from the
                // one derived from playFrom.
                String asString3 = asJsonObject.get(TextCodec.decode("")).getAsString();
                String foundCategory = "";
                for (String key2 : hashMap.keySet()) {
                    if (asString3.contains(key2)) {
                        foundCategory = hashMap.get(key2);
                        break;
                    }
                }
                String asString4 = asJsonObject.get(TextCodec.decode("")).getAsString();
                // Prefers extractNumber. Otherwise it uses extractEpisodeNumber, or the raw
                // episode text when the found category equals one excluded value.
                String extractNumber = extractNumber(episode);
                if (!TextUtils.isEmpty(extractNumber)) {
                    if (extractNumber.length() < 4) {
                        extractNumber = StringUtil.removePrefixChar(extractNumber, TextCodec.decode(""));
                    }
                } else {
                    String episodeNumber = extractEpisodeNumber(episode);
                    extractNumber = StringUtil.removePrefixChar(!foundCategory.equals(TextCodec.decode("")) ? episodeNumber : episode, TextCodec.decode(""));
                }
                if (TextUtils.isEmpty(extractNumber)) {
                    return jsonObject;
                }
                // Takes the first detail item's field and splits it into pages. Each page must be
                // "name separator url", or split[1] throws and the catch returns its constant.
                for (String page : JsonParser.parseString(iqiyi.detailContent(Arrays.asList(asString4))).getAsJsonObject().get(TextCodec.decode("")).getAsJsonArray().get(0).getAsJsonObject().get(TextCodec.decode("")).getAsString().split(TextCodec.decode(""))) {
                    String[] split = page.split(TextCodec.decode(""));
                    String pageName = split[0];
                    String pageUrl = split[1];
                    Matcher matcher = episodeNumberPattern.matcher(pageName);
                    String pageNumber = "";
                    synchronized (matcher) {
                        if (matcher.find()) {
                            pageNumber = matcher.group(2);
                        }
                    }
                    // For this category the first page is returned, whatever its number.
                    if (foundCategory.equals(TextCodec.decode(""))) {
                        return fetchSubtitle(pageUrl);
                    }
                    // These two categories require the page number to equal the episode number
                    // exactly.
                    if ((foundCategory.equals(TextCodec.decode("")) || foundCategory.equals(TextCodec.decode(""))) && extractNumber.equals(pageNumber)) {
                        return fetchSubtitle(pageUrl);
                    }
                    // This category only needs the cleaned page name to contain the number.
                    if (foundCategory.equals(TextCodec.decode("")) && pageName.replace(TextCodec.decode(""), "").contains(extractNumber)) {
                        return fetchSubtitle(pageUrl);
                    }
                }
                return jsonObject;
            }
            return jsonObject;
        } catch (Exception e2) {
            e2.printStackTrace();
            // A failure returns a constant that differs from the default no-match value.
            return TextCodec.decode("");
        }
    }

    /** Deletes all files in the cache directory */
    public static void clearCache() {
        // Creating the directory when missing keeps listFiles from returning null in the usual
        // case.
        File dir = new File(IoUtil.getAppDir(), TextCodec.decode(""));
        if (!dir.exists()) dir.mkdir();
        File[] files = dir.listFiles();
        if (files != null && files.length != 0) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                // Only direct children are removed; File.delete fails on a non-empty subdirectory.
                if (file.exists()) file.delete();
            }
        }
    }

    /**
     * Finds the episode list whose name equals referer, maps encryption to a player id, and builds
     * a proxy URL; any failure returns null.
     */
    public static String buildProxyUrl(VodItem video, String referer, String encryption) {
        String key = TextCodec.decode("");
        String identifier = TextCodec.decode("");
        String provider = TextCodec.decode("");
        String delimiter = TextCodec.decode("");
        try {
            JsonObject info = JsonParser.parseString(VodResponse.ofVod(video)).getAsJsonObject().get(TextCodec.decode("")).getAsJsonArray().get(0).getAsJsonObject();
            // Two parallel arrays split by the same delimiter: names, and the episode lists at the
            // same index.
            String[] array = info.get(TextCodec.decode("")).getAsString().split(delimiter);
            String[] array2 = info.get(TextCodec.decode("")).getAsString().split(delimiter);
            int index = -1;
            for (int i = 0; i < array.length; i++) {
                // If no name equals referer, index stays -1, and array2[index] throws into the
                // catch.
                if (array[i].equals(referer)) {
                    index = i;
                    break;
                }
            }
            String playerId = "";
            for (String episodeId : array2[index].split(TextCodec.decode(""))) {
                String[] idParts = episodeId.split(TextCodec.decode(""));

                // Each episode entry is split into parts; when part 1 equals encryption, part 0
                // becomes the player id. An entry with no separator throws.
                if (encryption.equals(idParts[1])) {
                    playerId = idParts[0];
                    break;
                }
            }
            // With no match, encryption itself is used as the player id.
            if (TextUtils.isEmpty(playerId)) {
                playerId = encryption;
            }
            // Missing fields become "" instead of failing.
            String episodeId = info.get(identifier) == null ? "" : info.get(identifier).getAsString();
            String providerId = info.get(provider) == null ? "" : info.get(provider).getAsString();
            String currentEpisode = info.get(key) == null ? "" : info.get(key).getAsString().trim();
            return Proxy.getUrl() + TextCodec.decode("") + episodeId + TextCodec.decode("") + currentEpisode + TextCodec.decode("") + providerId + TextCodec.decode("") + playerId;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Synchronized on the class, so it and extractNumber never run concurrently; it returns group
     * 2 of the first pattern that matches, or "".
     */
    public static synchronized String extractEpisodeNumber(String input) {
        try {
            // 25 fixed tokens are removed in order before matching.
            String[] str = {TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""),
                    TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""),
                    TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""),
                    TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""),
                    TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode("")};
            for (String str2 : str) {
                input = input.replace(str2, "");
            }
            // replaceFirst treats the constant as a regex and removes only its first match.
            input = input.replaceFirst(TextCodec.decode(""), "");
            Matcher matcher = titlePattern.matcher(input);
            boolean find = matcher.find();
            if (!find) {
                matcher = episodeNumberPattern.matcher(input);
                find = matcher.find();
            }
            return find ? matcher.group(2) : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Extract number from title using regex groups */
    public static synchronized String extractNumber(String input) {
        try {
            String result = "";
            // A marker in the input short-circuits to a fixed constant, skipping all patterns.
            if (input.contains(TextCodec.decode(""))) {
                return TextCodec.decode("");
            }
            boolean find;
            // Patterns are tried in a fixed order of chapter, season, then plain number, and the
            // first match's group 1 is used.
            Matcher matcher = chapterPattern.matcher(input);
            find = matcher.find();
            if (!find) {
                matcher = seasonPattern.matcher(input);
                find = matcher.find();
            }
            if (!find) {
                matcher = numberPattern.matcher(input);
                find = matcher.find();
            }
            result = find ? matcher.group(1) : result;
            // A fixed marker is removed from the extracted number; no match yields "".
            result = result.replace(TextCodec.decode(""), "");
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
