/*
 * Runs a share-link workflow against a remote HTTP JSON API. A page is sniffed for a session key.
 * The shared file is then submitted as a task using a stored auth token and cookie. That task is
 * polled until it yields an id, and the id is exchanged for a play URL or a JSON block of play
 * variants. Results are wrapped into VodResponse strings, optionally behind a local multi-thread
 * proxy URL. Shared state is the persisted TokenStore (cookie, token, token time), per-instance
 * session fields, and three static LRU caches. Two fair locks serialize fetches and session
 * refreshes, and follow-up tasks are handed to Init once a lock is released.
 */
package com.github.ralmelia.parser.merge.session;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.github.ralmelia.crawler.SpiderDebug;
import com.github.ralmelia.parser.merge.model.DriveItem;
import com.github.ralmelia.parser.merge.bean.ResultPage;
import com.github.ralmelia.parser.merge.bean.TokenStore;
import com.github.ralmelia.parser.merge.util.ByteStrings;
import com.github.ralmelia.parser.merge.download.ProxyHandler;
import com.github.ralmelia.parser.merge.model.Subtitle;
import com.github.ralmelia.parser.merge.model.VodResponse;
import com.github.ralmelia.parser.merge.search.IoUtil;
import com.github.ralmelia.parser.merge.search.Messenger;
import com.github.ralmelia.parser.merge.search.PrefUtil;
import com.github.ralmelia.parser.merge.session.StringUtil2;
import com.github.ralmelia.parser.merge.strings.StringConcat;
import com.github.ralmelia.parser.merge.tls.HttpClient;
import com.github.ralmelia.parser.merge.tls.HttpResult;
import com.github.ralmelia.parser.merge.text.TokenAppender;
import com.github.ralmelia.spider.Init;
import com.github.ralmelia.spider.Proxy;
import com.github.ralmelia.spider.merge.TextCodec;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SessionSpider {

    /**
     * Decoded once at class load. apiPrefix goes into the cache-file path and proxy URLs. baseUrl
     * is prefixed to relative paths by request and fetchBody. defaultReferer is the header value
     * used when no URI is given and the base of the sniff target. logTag prefixes messages shown
     * to the user.
     */
    public static String apiPrefix = ByteStrings.decode(new byte[]{}, new byte[]{}),
            logTag = ByteStrings.decode(new byte[]{}, new byte[]{}),
            defaultReferer = ByteStrings.decode(new byte[]{}, new byte[]{}),
            baseUrl = ByteStrings.decode(new byte[]{}, new byte[]{});

    /**
     * lastUrl is the share URL that sessionKey was obtained for; ensureAuth resets it to "" when
     * sniffing finds nothing, so the next call sniffs again. authToken is filled by pollForResult
     * from prefs or from a fresh token request.
     */
    private String lastUrl, sessionKey, authToken;
    /**
     * Together with lastRequestTime, which is in epoch seconds, this debounces handleLoading per
     * keyword.
     */
    private String lastRequestKey = "";
    /**
     * sessionExpireMillis is in epoch milliseconds and is compared directly with
     * System.currentTimeMillis(), unlike the second-based expiries stored in the caches.
     */
    private long sessionExpireMillis, lastRequestTime = 0L;

    /**
     * Both locks are fair, so waiting threads acquire them in arrival order. fetchCached and
     * fetchJson call ensureAuth while holding fetchLock, so the acquisition order is fetchLock
     * first, then refreshLock.
     */
    private final ReentrantLock fetchLock = new ReentrantLock(true),
            refreshLock = new ReentrantLock(true);

    /**
     * Raw, unsynchronized list. queuePendingKey inserts at the front, and flushPendingKeys removes
     * only the keys the server acknowledged, so the others stay queued for the next flush.
     */
    private final ArrayList pendingKeys = new ArrayList<>();

    /**
     * These caches are static but are recreated by every constructor call. tokenCache values are a
     * payload joined with an expiry in epoch seconds. resolvedNameCache maps a file id to the
     * share token found by resolveUrl. signedUrlCache maps a share URL to {sessionKey, expiry
     * seconds}.
     */
    private static LruCache<String, String> tokenCache, resolvedNameCache;
    private static LruCache<String, String[]> signedUrlCache;

    /**
     * Set by showInputDialog and dismissed by onInputConfirmed before the entered text is
     * processed.
     */
    private AlertDialog inputDialog;

    /**
     * Cookie kept in memory by setCookie. getCookie copies it into prefs whenever prefs holds an
     * empty cookie.
     */
    private static String cachedCookie;

    /**
     * tokenLifetimeSeconds bounds how long a sniffed session key is reused (3600 s).
     * cacheExtensionSeconds bounds how long fetched play results stay in tokenCache (1800 s).
     */
    private static long tokenLifetimeSeconds = 3600L, cacheExtensionSeconds = 1800L;

    /**
     * Loaded from the file under getCacheDir when the instance is created, and saved again after
     * every cookie or token change. getCookie and ensureAuth both allow for it being null.
     */
    public TokenStore prefs = TokenStore.load(IoUtil.readFile(getCacheDir()));

    /**
     * pageCount is the thread count passed to buildPlayUrl. maxPageCount replaces it when
     * forceLimit is set. The setters keep both within 0..256.
     */
    private int pageCount, maxPageCount;

    /**
     * Split on a decoded separator in extractPlayUrls; the order of the pieces decides the order
     * of the returned play entries.
     */
    private String filterKeywords;

    /**
     * Maps lowercased entry names to display labels for extractPlayUrls. Names with no mapping
     * keep their raw value.
     */
    private final HashMap nameMap;

    private boolean loginEnabled, forceLimit;

    /**
     * True only when loginEnabled is set and the stored boolean preference is false.
     */
    public final boolean isLoginRequired() {
        if (loginEnabled) {
            return !PrefUtil.getBoolean(ByteStrings.decode(new byte[]{}, new byte[]{}));
        }
        return false;
    }

    public final void setLoginEnabled(boolean enabled) {
        loginEnabled = enabled;
    }

    public final void setForceLimit(boolean force) {
        forceLimit = force;
    }

    /**
     * Non-numeric input or a value outside 0..256 falls back to 10. For example "300" and "abc"
     * both give 10, while "0" is kept as 0.
     */
    public final void setPageCount(String s) {
        try {
            pageCount = Integer.parseInt(s);
        } catch (Exception e) {
            pageCount = 10;
        }
        if (pageCount < 0 || pageCount > 256)
            pageCount = 10;
    }

    /**
     * Same rule as setPageCount with a fallback of 16. For example "-1" gives 16 and "64" is kept.
     */
    public final void setMaxPageCount(String s) {
        try {
            maxPageCount = Integer.parseInt(s);
        } catch (Exception e) {
            maxPageCount = 16;
        }
        if (maxPageCount < 0 || maxPageCount > 256)
            maxPageCount = 16;
    }

    public final void setFilterKeywords(String s) {
        filterKeywords = s;
    }

    /**
     * Sets the defaults and fills nameMap. It also replaces the three static caches, so building a
     * second instance discards every cached token, name and session key.
     */
    SessionSpider() {
        SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}) + prefs);
        HashMap map = new HashMap<>();
        map.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        map.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        map.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        map.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        map.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        map.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));

        pageCount = 10;

        maxPageCount = 16;

        filterKeywords = ByteStrings.decode(new byte[]{}, new byte[]{});

        nameMap = new HashMap();
        nameMap.put(ByteStrings.decode(new byte[]{}, new byte[]{}), logTag + ByteStrings.decode(new byte[]{}, new byte[]{}));
        nameMap.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        nameMap.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        nameMap.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        nameMap.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        nameMap.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        nameMap.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        nameMap.put(ByteStrings.decode(new byte[]{}, new byte[]{}), logTag + ByteStrings.decode(new byte[]{}, new byte[]{}));

        loginEnabled = false;

        forceLimit = false;

        tokenCache = new LruCache<>(512);

        resolvedNameCache = new LruCache<>(4096);

        signedUrlCache = new LruCache<>(512);
    }

    /**
     * Returns the instance held by InstanceHolder; the constructor is package-private.
     */
    public static SessionSpider getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Static entry point used by task objects. It does exactly what runFlush does: flush the
     * queued keys on the calling thread.
     */
    public static void flush(SessionSpider sessionSpider) {
        sessionSpider.flushPendingKeys();
    }

    public static void runFlush(SessionSpider sessionSpider) {
        sessionSpider.flushPendingKeys();
    }

    /**
     * The text is read before the dialog is dismissed. A failing dismiss is swallowed so the
     * UrlTask in mode 1 still starts on a background thread with the input.
     */
    public static void onInputConfirmed(SessionSpider sessionSpider, EditText text) {
        String input = text.getText().toString();
        try {
            Dialog dialog = sessionSpider.inputDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception unused) {
        }
        Init.execute(new UrlTask(sessionSpider, input, 1));
    }

    /**
     * Builds a FrameLayout holding an EditText with 16 dp margins and shows it in a dialog on
     * Init's activity. OK passes the EditText to InputClickListener, and Cancel only closes. Any
     * exception, for example when no activity is available, results in no dialog and no error.
     */
    public static void showInputDialog(SessionSpider sessionSpider) {
        try {
            ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams(-1, -2);
            params.setMargins(ByteStrings.dp(16), ByteStrings.dp(16), ByteStrings.dp(16), ByteStrings.dp(16));
            ViewGroup group = new FrameLayout(Init.context());
            EditText text = new EditText(Init.context());
            group.addView(text, params);
            sessionSpider.inputDialog = new AlertDialog.Builder(Init.getActivity())
                    .setTitle(ByteStrings.decode(new byte[]{}, new byte[]{})).setView(group)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new InputClickListener(sessionSpider, text, 1)).show();
        } catch (Exception unused) {
        }
    }

    /**
     * Dismisses the shared DialogHolder dialog, ignoring failures, and then queues DispatchTask
     * type 1 with the given string. The sessionSpider argument is not used.
     */
    public static void dismissAndDispatch(SessionSpider sessionSpider, String str) {
        Dialog dialog = DialogHolder.dialog;
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception unused) {
            }
        }
        Init.execute(new DispatchTask(1, str));
    }

    /**
     * Package-private twin of dismissAndDispatch with the same steps.
     */
    static void closeDialogAndDispatch(SessionSpider sessionSpider, String str) {
        Dialog dialog = DialogHolder.dialog;
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception unused) {
            }
        }

        Init.execute(new DispatchTask(1, str));
    }

    /**
     * Blocks the calling thread for 500 ms before dismissing and dispatching, so it must not run
     * on the UI thread.
     */
    public static void dismissAndDispatchDelayed(SessionSpider sessionSpider, String str) {
        SystemClock.sleep(500L);
        Dialog dialog = DialogHolder.dialog;
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception unused) {
            }
        }
        Init.execute(new DispatchTask(1, str));
    }

    /**
     * Blocks for 1.5 s, then posts ActionTask mode 2 through Init.run rather than Init.execute,
     * unlike the dispatch variants above.
     */
    public static void dismissAndRunOnUi(SessionSpider sessionSpider, String str) {
        SystemClock.sleep(1500L);
        Dialog dialog = DialogHolder.dialog;
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception unused) {
            }
        }
        Init.run(new ActionTask(sessionSpider, str, 2));
    }

    /**
     * Blocks for 7 s in total: 3 s before the key is queued and 4 s before the flush. Index 0 puts
     * the newest key first, and the flush then walks the whole list.
     */
    public static void queuePendingKey(SessionSpider sessionSpider, String str) {
        SystemClock.sleep(3000L);
        sessionSpider.pendingKeys.add(0, str);
        SystemClock.sleep(4000L);
        sessionSpider.flushPendingKeys();
    }

    /**
     * Returns a triple of status, content type and body stream. A new UrlTask starts only when the
     * keyword changed or more than 3 s passed. For example, the same key at t=100 then t=102 is
     * skipped, while at t=104 (104-100=4>3) it runs again. The mode is 0 when the config equals a
     * decoded constant, else 2. A missing keyword makes equals throw, and the method returns null.
     */
    public final Object[] handleLoading(Map<String, String> uriParams) {
        try {
            String searchKeyword = uriParams.get(ByteStrings.decode(new byte[]{}, new byte[]{})), siteConfig = uriParams.get(ByteStrings.decode(new byte[]{}, new byte[]{}));

            // Ignore repeated requests for the same key within three seconds
            if (!searchKeyword.equals(lastRequestKey) || System.currentTimeMillis() / 1000L - lastRequestTime > 3L) {

                lastRequestKey = searchKeyword;

                lastRequestTime = System.currentTimeMillis() / 1000L;

                Init.execute(!TextUtils.isEmpty(siteConfig) && siteConfig.equals(ByteStrings.decode(new byte[]{}, new byte[]{})) ? new UrlTask(this, searchKeyword, 0) : new UrlTask(this, searchKeyword, 2));
            }

            // The caller is held for 10 s whether or not a task was started, and then gets a fixed
            // 404 response.
            SystemClock.sleep(10000L);

            return new Object[]{404,
                    ByteStrings.decode(new byte[]{}, new byte[]{}),
                    new ByteArrayInputStream(ByteStrings.decode(new byte[]{}, new byte[]{}).getBytes())};
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns a 200 triple whose body is the current cookie. getCookie must not be null here, or
     * getBytes throws.
     */
    public final Object[] getLoadingResponse() {
        return new Object[]{200,
                ByteStrings.decode(new byte[]{}, new byte[]{}),
                new ByteArrayInputStream(getCookie().getBytes())};
    }

    /**
     * Static so the prefs field initializer can use it before the constructor body runs.
     */
    public static File getCacheDir() {
        return IoUtil.getCacheFile(apiPrefix + ByteStrings.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * Prefers the persisted cookie. If prefs holds an empty one and a memory cookie exists, that
     * cookie is saved first. With prefs null the memory cookie is returned and may be null.
     */
    private String getCookie() {
        if (prefs != null) {
            if (prefs.getCookie().isEmpty() && !TextUtils.isEmpty(cachedCookie)) {
                prefs.setCookie(cachedCookie);
                prefs.save();
            }
            return prefs.getCookie();
        }
        return cachedCookie;
    }

    // Merges the response's cookies into the stored cookie string
    private String mergeCookies(Map<String, List<String>> map) {

        // Reads one header name, then a second name when the first is absent or empty. When
        // neither exists, nothing is merged and "" is returned.
        List<String> list = map.get(ByteStrings.decode(new byte[]{}, new byte[]{}));

        if (list == null || list.size() == 0) {
            list = map.get(ByteStrings.decode(new byte[]{}, new byte[]{}));
        }

        if (list == null) {
            return "";
        }

        String cookie = "";

        if (list.size() > 0) {

            // Parses the stored cookie into a name-to-value map. Pieces that do not split into at
            // least two parts are dropped.
            String[] split = getCookie().split(ByteStrings.decode(new byte[]{}, new byte[]{}));
            HashMap hashMap = new HashMap();
            for (int i = 0; i < split.length; i++) {
                String[] pair = split[i].split(ByteStrings.decode(new byte[]{}, new byte[]{}));
                if (pair.length > 1) {
                    hashMap.put(pair[0].trim(), pair[1].trim());
                }
            }
            // Only the part of each response header before its first attribute separator is used.
            // Same-named values from the response override stored ones, so stored a=1 plus
            // response a=2 leaves a=2.
            for (int i = 0; i < list.size(); i++) {
                String[] pair = list.get(i).split(ByteStrings.decode(new byte[]{}, new byte[]{})
                )[0].split(ByteStrings.decode(new byte[]{}, new byte[]{}));
                if (pair.length > 1) {
                    hashMap.put(pair[0].trim(), pair[1].trim());
                }
            }
            // HashMap iteration decides the order of the rebuilt cookie, so the original pair
            // order is not kept.
            ArrayList arrayList = new ArrayList();
            for (String name : (Set<String>) hashMap.keySet()) {
                arrayList.add(StringBuilders.of(name).append(ByteStrings.decode(new byte[]{}, new byte[]{})).append((String) hashMap.get(name)).toString());
            }
            prefs.setCookie(TextUtils.join(ByteStrings.decode(new byte[]{}, new byte[]{}), arrayList));
            prefs.save();
            // The raw header list is returned only for the log line built by the caller.
            cookie = list.toString();
        }

        return cookie;
    }

    /**
     * Relative paths get baseUrl prefixed. Up to two POSTs are made with 15 s connect, read and
     * write timeouts. A body of 10 characters or fewer causes one retry after 500 ms, and the
     * second result is returned even if it is also short. Cookies from the final response are
     * merged into prefs before the request is logged.
     */
    private HttpResult request(String path, JSONObject body) {
        if (!path.startsWith(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
            path = StringConcat.concat(new StringBuilder(), baseUrl, path);
        }
        HashMap<String, String> headers = buildHeaders(path);
        int attempts = 2;
        HttpResult result = null;
        // Try twice until the body looks like a real response
        while (attempts-- > 0) {
            OkHttpClient.Builder builder = HttpClient.client(false).newBuilder();
            TimeUnit unit = TimeUnit.SECONDS;
            result = HttpClient.postJson(builder.connectTimeout(15L, unit).readTimeout(15L, unit)
                    .writeTimeout(15L, unit).build(), path, body.toString(), headers);
            if (result.body().length() > 10) {
                break;
            }
            SystemClock.sleep(500L);
        }
        String cookie = mergeCookies(result == null ? new HashMap<>() : result.getHeaders());
        // The log records the path, the header names, the request body, the merged cookie headers,
        // the status and the response body.
        StringBuilder log = new StringBuilder();
        TextAppender.append(new byte[]{}, new byte[]{}, log, path);
        log.append(ByteStrings.decode(new byte[]{}, new byte[]{}));
        log.append(headers.keySet());
        log.append(ByteStrings.decode(new byte[]{}, new byte[]{}));
        log.append(body.toString());
        TextAppender.append(new byte[]{}, new byte[]{}, log, cookie);
        SpiderDebug.log(log.append(ByteStrings.decode(new byte[]{}, new byte[]{})).append(result.getCode())
                .append(ByteStrings.decode(new byte[]{}, new byte[]{})).append(result.body()).toString());
        return result;
    }

    /**
     * GET counterpart of request, using the client's default timeouts and the same two-attempt
     * rule for short bodies. Only the body string is returned, after cookies are merged.
     */
    private String fetchBody(String path) {
        if (!path.startsWith(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
            path = StringConcat.concat(new StringBuilder(), baseUrl, path);
        }
        HashMap<String, String> headers = buildHeaders(path);
        int attempts = 2;
        HttpResult result = null;
        while (attempts-- > 0) {
            result = HttpClient.get(HttpClient.client(false), path, null, headers);
            if (result.body().length() > 10) {
                break;
            }
            SystemClock.sleep(500L);
        }
        String cookie = mergeCookies(result.getHeaders());
        StringBuilder log = new StringBuilder();
        TextAppender.append(new byte[]{}, new byte[]{}, log, path);
        log.append(ByteStrings.decode(new byte[]{}, new byte[]{}));
        log.append(headers.keySet());
        TextAppender.append(new byte[]{}, new byte[]{}, log, cookie);
        SpiderDebug.log(log.append(ByteStrings.decode(new byte[]{}, new byte[]{})).append(result.body()).toString());
        return result.body();
    }

    /**
     * itemData holds the share URL at 0, the file key at 1, and then optional subtitle entries. A
     * first element with a decoded prefix gives an empty URL. A keyword containing a marker gives
     * a proxy play URL built from pageCount. Otherwise the play list from fetchJson is filtered by
     * extractPlayUrls. Any exception ends in a response with an empty URL.
     */
    public final String buildResult(String keyword, String[] itemData) {

        try {

            if (itemData[0].startsWith(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                VodResponse vodResponse = new VodResponse();
                vodResponse.setUrl("");
                return vodResponse.toString();
            }
            try {
                // The shared dialog is closed before the slow network path, and a failing dismiss
                // does not stop playback resolution.
                Dialog dialog = DialogHolder.dialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Exception unused) {
            }
            if (keyword.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                String jsonUrl = buildPlayUrl(pageCount, itemData[0], itemData[1]);
                VodResponse vodResponse = new VodResponse();
                vodResponse.setUrl(jsonUrl);
                vodResponse.clearFormat();
                vodResponse.setSubs(buildFormats(itemData));
                vodResponse.setHeaderMap(buildHeaders(null));

                return vodResponse.toString();
            }
            List<String> playUrls = extractPlayUrls(fetchJson(itemData[0], itemData[1]));

            VodResponse vodResponse = new VodResponse();
            vodResponse.setUrl(playUrls);
            vodResponse.clearFormat();
            vodResponse.setSubs(buildFormats(itemData));
            vodResponse.setHeaderMap(buildHeaders(null));

            return vodResponse.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        VodResponse vodResponse = new VodResponse();
        vodResponse.setUrl("");

        return vodResponse.toString();
    }

    /**
     * Each entry containing the separator must split into at least three parts: name, format and
     * an id. The subtitle URL is built from the proxy base, apiPrefix, the share URL in
     * itemData[0] and that id. Entries without the separator, including the share URL and file key
     * usually, are skipped.
     */
    public static ArrayList buildFormats(String[] itemData) {
        ArrayList arrayList = new ArrayList();
        for (String entry : itemData) {
            if (entry.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                String[] split = entry.split(ByteStrings.decode(new byte[]{}, new byte[]{}));
                String name = split[0];
                String ext = split[1];
                String url = Proxy.getUrl() + ByteStrings.decode(new byte[]{}, new byte[]{}) + apiPrefix + ByteStrings.decode(new byte[]{}, new byte[]{}) + itemData[0] + ByteStrings.decode(new byte[]{}, new byte[]{}) + split[2];

                Subtitle subtitle = new Subtitle();
                subtitle.name(name);
                Subtitle selected = subtitle.selectFormat(ext);
                selected.url(url);

                arrayList.add(selected);
            }
        }
        return arrayList;
    }

    /**
     * The target URL is built from the reflection proxy base, apiPrefix, the file key and the
     * share URL. The thread count becomes maxPageCount when forceLimit is set. Otherwise, when
     * Init is neither initialized nor reachable, it is capped at 32, so pageCount 64 becomes 32.
     * The proxy splits the download into 131072-byte (128 KiB) chunks.
     */
    public final String buildPlayUrl(int threadCount, String shareUrl, String fileKey) {

        StringBuilder builder = new StringBuilder();
        builder.append(Proxy.getReflectionUrl());
        builder.append(ByteStrings.decode(new byte[]{}, new byte[]{}));
        builder.append(apiPrefix);
        TextAppender.append(new byte[]{}, new byte[]{}, builder, fileKey);
        String targetUrl = TokenAppender.build(new byte[]{}, new byte[]{}, builder, shareUrl);

        if (forceLimit) {
            threadCount = maxPageCount;
        } else if (!Init.initialized && !Init.reachable) {
            if (threadCount > 32) {
                threadCount = 32;
            }
        }

        String proxyUrl = ProxyHandler.buildProxyUrl(targetUrl, threadCount, "", 131072, false);
        StringBuilder stringBuilder = new StringBuilder();
        DigestAppender.append(new byte[]{}, new byte[]{}, stringBuilder, proxyUrl);

        return proxyUrl;
    }

    /**
     * Follows the same flow as a cache miss in fetchCached: session key, task poll, then play-URL
     * request. It then downloads the content at the play URL and converts it with
     * StringUtil2.convertBytes. It returns null when the poll gives nothing and an all-null array
     * when the response code is not 200. Any throwable is rethrown unchanged through sneakyThrow.
     */
    public final Object[] handleStreamRequest(Map<String, String> uriParams) {
        try {
            String fileKey = uriParams.get(ByteStrings.decode(new byte[]{}, new byte[]{})),
                    shareUrl = uriParams.get(ByteStrings.decode(new byte[]{}, new byte[]{}));

            ensureAuth(shareUrl);

            String token = pollForResult(fileKey, shareUrl);

            if (TextUtils.isEmpty(token)) {
                return null;
            }

            JSONObject requestBody = new JSONObject();
            requestBody.put(ByteStrings.decode(new byte[]{}, new byte[]{}), new JSONArray().put(token));

            String bodyString = request(ByteStrings.decode(new byte[]{}, new byte[]{}), requestBody).body();

            JSONObject responseJson = new JSONObject(bodyString == null ? "" : bodyString);

            if (responseJson.optInt(ByteStrings.decode(new byte[]{}, new byte[]{}), 0) != 200) {
                Messenger.show(logTag + ByteStrings.decode(new byte[]{}, new byte[]{}) + bodyString);
                return new Object[3];
            }

            String playUrl = responseJson.getJSONArray(ByteStrings.decode(new byte[]{}, new byte[]{})).getJSONObject(0)
                    .getString(ByteStrings.decode(new byte[]{}, new byte[]{}));

            byte[] data = StringUtil2.convertBytes(HttpClient.getResponse(playUrl, buildHeaders(null)).body().bytes());

            return new Object[]{200, ByteStrings.decode(new byte[]{}, new byte[]{}), new ByteArrayInputStream(data)};
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Without a cookie it shows a message, posts PendingTask 4 to the UI, queues RetryTask and
     * returns "". Otherwise, under fetchLock, it tries tokenCache keyed on the first part of the
     * file key plus a suffix. On a miss it requests a play URL and caches it. The runnable chosen
     * along the way is executed only after the lock is released.
     */
    public final String fetchCached(String fileKey, String shareUrl) {
        String debugText = TextCodec.decode("");
        ReentrantLock lock = fetchLock;
        String result = "";
        Runnable runnable;
        if (TextUtils.isEmpty(getCookie())) {
            Messenger.show(logTag + ByteStrings.decode(new byte[]{}, new byte[]{}));
            Init.run(new PendingTask(this, 4));
            runnable = new RetryTask(1, this);
        } else {
            try {
                lock.lock();
                runnable = new PendingTask(this, 1);

                SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}) + fileKey + ByteStrings.decode(new byte[]{}, new byte[]{}) + shareUrl);

                String[] parts = fileKey.split(ByteStrings.decode(new byte[]{}, new byte[]{}));

                String cachedToken = tokenCache.get(parts[0] + ByteStrings.decode(new byte[]{}, new byte[]{}));

                boolean cached = false;
                if (!TextUtils.isEmpty(cachedToken)) {
                    // The stored value is the URL joined with an expiry in seconds, and the
                    // comparison is strict. An expiry of 1000 is used while the time is 999, and
                    // is removed at 1000.
                    if (Long.parseLong(cachedToken.split(ByteStrings.decode(new byte[]{}, new byte[]{}))[1]) > System.currentTimeMillis() / 1000L) {
                        SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}) + cachedToken);
                        result = cachedToken.split(ByteStrings.decode(new byte[]{}, new byte[]{}))[0];
                        runnable = new RetryTask(1, this);
                        cached = true;
                    } else {
                        tokenCache.remove(parts[0] + ByteStrings.decode(new byte[]{}, new byte[]{}));
                    }
                }

                if (!cached) {
                    // A cache miss needs a valid session key before the task can be submitted, so
                    // ensureAuth runs first under fetchLock.
                    ensureAuth(shareUrl);

                    String pollToken = pollForResult(fileKey, shareUrl);
                    if (TextUtils.isEmpty(pollToken)) {
                        Messenger.show(logTag + ByteStrings.decode(new byte[]{}, new byte[]{}));
                    } else {
                        JSONObject requestBody = new JSONObject();
                        requestBody.put(ByteStrings.decode(new byte[]{}, new byte[]{}), new JSONArray().put(pollToken));

                        String bodyString = request(ByteStrings.decode(new byte[]{}, new byte[]{}), requestBody).body();
                        SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}) + bodyString);

                        JSONObject responseJson = new JSONObject(bodyString == null ? "" : bodyString);

                        if (responseJson.optInt(ByteStrings.decode(new byte[]{}, new byte[]{}), 0) != 200) {
                            Messenger.show(logTag + ByteStrings.decode(new byte[]{}, new byte[]{}) + bodyString);
                            runnable = new PendingTask(this, 1);
                        } else {
                            String playUrl = responseJson.getJSONArray(ByteStrings.decode(new byte[]{}, new byte[]{})).getJSONObject(0)
                                    .getString(ByteStrings.decode(new byte[]{}, new byte[]{}));

                            // When the URL carries a marker, one of its query values must parse as
                            // a long. A NumberFormatException lands in the catch below, which
                            // clears the result.
                            if (playUrl.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                                Long.parseLong(new UrlQuerySanitizer(playUrl).getValue(ByteStrings.decode(new byte[]{}, new byte[]{})));
                                SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}).concat(debugText));
                            }
                            // The expiry is the current time plus cacheExtensionSeconds, so at
                            // 1000 s the stored expiry is 2800.
                            tokenCache.put(parts[0] + ByteStrings.decode(new byte[]{}, new byte[]{}), playUrl + ByteStrings.decode(new byte[]{}, new byte[]{}) + ((System.currentTimeMillis() / 1000L) + cacheExtensionSeconds));
                            result = playUrl;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = "";
                runnable = new PendingTask(this, 1);
            } catch (Throwable th) {
                lock.unlock();
                Init.execute(new PendingTask(this, 1));
                throw th;
            }
            lock.unlock();
        }

        Init.execute(runnable);
        return result;
    }

    /**
     * Mirrors fetchCached but caches and returns a JSON object taken from the response instead of
     * a URL string. The request body pairs the polled token with two decoded constants. It returns
     * null when there is no token, on a non-200 code or on any exception. Errors unlock, queue
     * RetryTask and rethrow.
     */
    public final JSONObject fetchJson(String shareUrl, String fileKey) {
        ReentrantLock lock = fetchLock;
        JSONObject result = null;
        Runnable runnable;
        try {
            lock.lock();
            runnable = new PendingTask(this, 0);

            SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}) + fileKey + ByteStrings.decode(new byte[]{}, new byte[]{}) + shareUrl);

            String[] split = fileKey.split(ByteStrings.decode(new byte[]{}, new byte[]{}));

            String cachedEntry = tokenCache.get(split[0] + ByteStrings.decode(new byte[]{}, new byte[]{}));

            boolean cached = false;
            if (!TextUtils.isEmpty(cachedEntry)) {
                if (Long.parseLong(cachedEntry.split(ByteStrings.decode(new byte[]{}, new byte[]{}))[1]) > System.currentTimeMillis() / 1000L) {
                    SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}) + cachedEntry);
                    // The cached payload is the JSON text stored below, parsed back into an object
                    // for each hit.
                    result = new JSONObject(cachedEntry.split(ByteStrings.decode(new byte[]{}, new byte[]{}))[0]);
                    cached = true;
                } else {
                    tokenCache.remove(split[0] + ByteStrings.decode(new byte[]{}, new byte[]{}));
                }
            }

            if (!cached) {
                ensureAuth(shareUrl);

                String token = pollForResult(fileKey, shareUrl);

                if (TextUtils.isEmpty(token)) {
                    Messenger.show(logTag + ByteStrings.decode(new byte[]{}, new byte[]{}));
                    runnable = new PendingTask(this, 0);
                } else {
                    JSONObject requestBody = new JSONObject();
                    requestBody.put(ByteStrings.decode(new byte[]{}, new byte[]{}), token);
                    requestBody.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
                    requestBody.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));

                    String bodyString = request(ByteStrings.decode(new byte[]{}, new byte[]{}), requestBody).body();
                    SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}) + bodyString);

                    JSONObject responseJson = new JSONObject(bodyString == null ? "" : bodyString);

                    if (responseJson.optInt(ByteStrings.decode(new byte[]{}, new byte[]{}), 0) != 200) {
                        Messenger.show(logTag + ByteStrings.decode(new byte[]{}, new byte[]{}) + bodyString);
                    } else {
                        result = responseJson.getJSONObject(ByteStrings.decode(new byte[]{}, new byte[]{}));
                        tokenCache.put(split[0] + ByteStrings.decode(new byte[]{}, new byte[]{}), result.toString() + ByteStrings.decode(new byte[]{}, new byte[]{}) + ((System.currentTimeMillis() / 1000L) + cacheExtensionSeconds));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
            runnable = new PendingTask(this, 0);
        } catch (Throwable th) {
            lock.unlock();
            Init.execute(new RetryTask(1, this));
            throw th;
        }
        lock.unlock();

        Init.execute(runnable);

        return result;
    }

    public final HashMap<String, String> buildHeaders(String uri) {
        HashMap headers = new HashMap<>();
        headers.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));

        if (TextUtils.isEmpty(uri)) {
            headers.put(ByteStrings.decode(new byte[]{}, new byte[]{}), defaultReferer);
        } else {
            Uri uri2 = Uri.parse(uri);
            headers.put(ByteStrings.decode(new byte[]{}, new byte[]{}), uri2.getScheme() + ByteStrings.decode(new byte[]{}, new byte[]{}) + uri2.getAuthority() + ByteStrings.decode(new byte[]{}, new byte[]{}));
        }

        headers.put(ByteStrings.decode(new byte[]{}, new byte[]{}), getCookie());

        return headers;
    }

    // Obtains a session key for the share url, from memory, the cache or by sniffing the page
    private void ensureAuth(String shareUrl) {
        // Serialized by refreshLock, so concurrent callers wait instead of sniffing the same page
        // twice.
        ReentrantLock lock = refreshLock;

        lock.lock();

        try {
            // Reuse order: the in-memory key when the share URL is unchanged and not expired, then
            // signedUrlCache, whose second-based expiry is converted to milliseconds, and only
            // then a new page sniff.
            if (shareUrl.equals(lastUrl) && System.currentTimeMillis() < sessionExpireMillis) {
                SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}) + sessionKey);
                return;
            }

            String[] auth = signedUrlCache.get(shareUrl);

            if (auth != null && Long.parseLong(auth[1]) > System.currentTimeMillis() / 1000L) {

                lastUrl = shareUrl;

                sessionKey = auth[0];

                sessionExpireMillis = Long.parseLong(auth[1]) * 1000L;

                SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}) + sessionKey);
                return;
            }

            lastUrl = shareUrl;

            SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}) + lastUrl);

            // Waits up to 3 s for prefs to become non-null before sniffing; after that it
            // continues either way.
            int linkCount = 3;
            while (linkCount-- > 0 && prefs == null) {
                SystemClock.sleep(1000L);
            }
            String targetUrl = defaultReferer + ByteStrings.decode(new byte[]{}, new byte[]{}) + shareUrl;

            HashMap hashMap = new HashMap();

            // ResourceSniffer fills hashMap asynchronously from the sniffed page. The loop below
            // polls it once per second for up to 10 s.
            ResourceSniffer sniffer = new ResourceSniffer(hashMap);

            StringUtil2.sniff(sniffer, targetUrl);

            int j = 10;

            while (hashMap.isEmpty() && j > 0) {
                SystemClock.sleep(1000L);
                j--;
            }

            // Nothing captured leaves sessionKey unchanged but clears lastUrl, so the next call
            // will not treat the old key as valid for this URL.
            if (hashMap.isEmpty()) {
                lastUrl = "";
                return;
            }

            // The key is one query value of the captured URL. Both expiries are set
            // tokenLifetimeSeconds ahead, so a sniff at 1000 s is cached until 4600 s.
            sessionKey = new UrlQuerySanitizer((String) hashMap.get(ByteStrings.decode(new byte[]{}, new byte[]{}))).getValue(ByteStrings.decode(new byte[]{}, new byte[]{}));
            sessionExpireMillis = System.currentTimeMillis() + (tokenLifetimeSeconds * 1000L);

            signedUrlCache.put(shareUrl, new String[]{sessionKey,
                    String.valueOf(System.currentTimeMillis() / 1000L + tokenLifetimeSeconds)});

        } catch (Exception e) {
            // Failures only log and show a message; the finally block releases the lock on every
            // path, including the early returns.
            e.printStackTrace();
            Messenger.show(ByteStrings.decode(new byte[]{}, new byte[]{}));
        } finally {
            lock.unlock();
        }
    }

    /**
     * The memory copy is always replaced. The persisted cookie changes only when it is empty or
     * overwrite is true.
     */
    public final void setCookie(String cookie, boolean overwrite) {
        cachedCookie = cookie;
        if (prefs != null && (TextUtils.isEmpty(prefs.getCookie()) || overwrite)) {
            DigestAppender.append(new byte[]{}, new byte[]{}, new StringBuilder(), cookie);
            prefs.setCookie(cookie);
            prefs.save();
        }
    }

    /**
     * The file key is split into an id and a second part, which resolvedNameCache may replace. A
     * 403 resolves the key again through resolveUrl and retries exactly once; a second 403 throws.
     * A 401 shows a message and throws. Otherwise a nested string, the task id, is returned. An
     * empty resolved key throws at the first check. All failures are rethrown unchanged.
     */
    private String submitTask(String fileKey, String shareUrl, boolean retried) {
        try {
            if (TextUtils.isEmpty(fileKey)) {
                throw new Exception();
            }
            StringBuilder builder = new StringBuilder();
            DigestAppender.append(new byte[]{}, new byte[]{}, builder, fileKey);
            String[] parts = fileKey.split(ByteStrings.decode(new byte[]{}, new byte[]{}));
            String resolved = resolvedNameCache.get(parts[0]);
            if (!TextUtils.isEmpty(resolved)) {
                parts[1] = resolved;
            }
            JSONObject requestBody = new JSONObject();
            requestBody.put(ByteStrings.decode(new byte[]{}, new byte[]{}), new JSONArray().put(parts[0]));
            requestBody.put(ByteStrings.decode(new byte[]{}, new byte[]{}), new JSONArray().put(parts[1]));
            requestBody.put(ByteStrings.decode(new byte[]{}, new byte[]{}), authToken);
            requestBody.put(ByteStrings.decode(new byte[]{}, new byte[]{}), shareUrl);
            requestBody.put(ByteStrings.decode(new byte[]{}, new byte[]{}), sessionKey);
            requestBody.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
            String bodyString = request(ByteStrings.decode(new byte[]{}, new byte[]{}), requestBody).body();
            JSONObject responseJson = new JSONObject(bodyString == null ? "" : bodyString);
            // On 403 the file key is resolved again once and the request repeated
            if (responseJson.optInt(ByteStrings.decode(new byte[]{}, new byte[]{}), 0) == 403) {
                if (retried) {
                    throw new Exception();
                }
                return submitTask(resolveUrl(fileKey, shareUrl), shareUrl, true);
            }
            // getInt is used here, unlike the optInt above, so a response without the code field
            // throws a JSONException.
            if (responseJson.getInt(ByteStrings.decode(new byte[]{}, new byte[]{})) == 401) {
                SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}));
                Messenger.show(logTag + ByteStrings.decode(new byte[]{}, new byte[]{}));
                throw new Exception();
            }
            return responseJson.getJSONObject(ByteStrings.decode(new byte[]{}, new byte[]{}))
                    .getString(ByteStrings.decode(new byte[]{}, new byte[]{}));
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * A token stored less than 1800 s ago is reused: stored at 1000 s, it is still used at 2700 s
     * and refreshed at 2800 s. A failed refresh is only logged, and the task is submitted with
     * whatever authToken holds.
     */
    private String pollForResult(String fileKey, String shareUrl) {
        try {
            try {
                // Reuse the stored token for half an hour, else fetch a new one
                if (System.currentTimeMillis() / 1000L - prefs.getTokenTime() < 1800L) {
                    SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}));
                    if (TextUtils.isEmpty(authToken)) {
                        authToken = prefs.getToken();
                    }
                } else {
                    SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}));
                    String tokenResponse = fetchBody(ByteStrings.decode(new byte[]{}, new byte[]{}));
                    String token = authToken = new JSONObject(tokenResponse)
                            .getJSONObject(ByteStrings.decode(new byte[]{}, new byte[]{}))
                            .getString(ByteStrings.decode(new byte[]{}, new byte[]{}));
                    prefs.setToken(token);
                    prefs.setTokenTime(System.currentTimeMillis() / 1000L);
                    prefs.save();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String taskId = submitTask(fileKey, shareUrl, false);
            String result = "";
            // Poll the task up to 20 times with a growing delay
            for (int attempt = 0; attempt < 20; attempt++) {
                long delay = (attempt + 1) * 500;
                try {
                    SystemClock.sleep(delay);
                } catch (Exception unused) {
                }
                StringBuilder builder = new StringBuilder();
                TextAppender.append(new byte[]{}, new byte[]{}, builder, taskId);
                String bodyString = fetchBody(builder.append(ByteStrings.decode(new byte[]{}, new byte[]{}))
                        .append(attempt).toString());
                JSONObject responseJson = new JSONObject(bodyString);
                if (responseJson.getInt(ByteStrings.decode(new byte[]{}, new byte[]{})) != 200) {
                    continue;
                }
                if (responseJson.getJSONObject(ByteStrings.decode(new byte[]{}, new byte[]{}))
                        .getInt(ByteStrings.decode(new byte[]{}, new byte[]{})) == 2) {
                    result = responseJson.getJSONObject(ByteStrings.decode(new byte[]{}, new byte[]{}))
                            .getJSONObject(ByteStrings.decode(new byte[]{}, new byte[]{}))
                            .getJSONArray(ByteStrings.decode(new byte[]{}, new byte[]{})).getString(0);
                    break;
                }
            }
            // A found result starts FollowUpTask and waits 1 s before returning, giving that task
            // a head start.
            if (!TextUtils.isEmpty(result)) {
                Init.execute(new FollowUpTask(this, result, 1));
                SystemClock.sleep(1000L);
            }
            return result;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Iterates over a copy so that removing acknowledged keys does not disturb the loop. A key is
     * done when the body contains a marker or has code 200 or 400. Any failure keeps the key
     * queued for the next flush.
     */
    private void flushPendingKeys() {
        for (String first : new ArrayList<String>(pendingKeys)) {
            boolean done = false;
            try {
                SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}) + first);
                JSONObject requestBody = new JSONObject();
                requestBody.put(ByteStrings.decode(new byte[]{}, new byte[]{}), 2);
                requestBody.put(ByteStrings.decode(new byte[]{}, new byte[]{}), new JSONArray().put(first));
                requestBody.put(ByteStrings.decode(new byte[]{}, new byte[]{}), new JSONArray());

                String bodyString = request(ByteStrings.decode(new byte[]{}, new byte[]{}), requestBody).body();

                if (bodyString == null || !bodyString.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                    bodyString = bodyString == null ? "" : bodyString;
                    int code = new JSONObject(bodyString).optInt(ByteStrings.decode(new byte[]{}, new byte[]{}), 0);
                    if (code == 200 || code == 400) {
                        done = true;
                    }
                } else {
                    done = true;
                }
            } catch (Exception unused) {
            }
            if (done) {
                pendingKeys.remove(first);
            }
        }
    }

    /**
     * Returns a flat list alternating label and URL. The keywords are taken in filter order. Each
     * one scans every entry, matching on an exact name or a wildcard constant, and one decoded
     * keyword is skipped. An entry matching two keywords appears twice. Per-entry parse failures
     * are ignored. If nothing matched, the first entry is used. Null data gives an empty list.
     */
    private List<String> extractPlayUrls(JSONObject data) throws JSONException {

        if (data == null) {
            return Collections.emptyList();
        }

        JSONArray headersArray = data.getJSONArray(ByteStrings.decode(new byte[]{}, new byte[]{}));

        ArrayList<String> headersList = new ArrayList<>();
        String[] filterList = filterKeywords.split(ByteStrings.decode(new byte[]{}, new byte[]{}));
        String headerValue = null;

        for (String filterKeyword : filterList) {

            if (!filterKeyword.equals(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                for (int j = 0; j < headersArray.length(); j++) {

                    JSONObject headerItem = headersArray.getJSONObject(j);

                    try {
                        headerValue = headerItem.optString(ByteStrings.decode(new byte[]{}, new byte[]{}), "");

                        if (headerValue.equals(filterKeyword) || filterKeyword.equals(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                            // Labels are looked up by the lowercased name, so the nameMap keys
                            // must be lowercase.
                            String mapValue = (String) nameMap.get(headerValue.toLowerCase());
                            String url = headerItem.getJSONObject(ByteStrings.decode(new byte[]{}, new byte[]{})).getString(ByteStrings.decode(new byte[]{}, new byte[]{-38, -62, -57, -65, 43, -77, 70, 63}));

                            headersList.add(TextUtils.isEmpty(mapValue) ? headerValue : mapValue);
                            headersList.add(url);
                        }
                    } catch (Exception unused) {
                    }
                }
            }
        }

        if (headersList.isEmpty() && headersArray.length() > 0) {
            JSONObject firstHeaderItem = headersArray.getJSONObject(0);
            headerValue = firstHeaderItem.optString(ByteStrings.decode(new byte[]{}, new byte[]{}), "");
            String url = firstHeaderItem.getJSONObject(ByteStrings.decode(new byte[]{}, new byte[]{})).getString(ByteStrings.decode(new byte[]{}, new byte[]{}));
            String mapValue = (String) nameMap.get(headerValue.toLowerCase());
            headersList.add(TextUtils.isEmpty(mapValue) ? headerValue : mapValue);
            headersList.add(url);
        }
        return headersList;
    }

    /**
     * Looks only at the first element of an array. When one boolean flag is set, its string field
     * is returned. When another flag is set and a field equals a constant, a second constant is
     * returned. Otherwise, or on any parse failure, it returns "".
     */
    private static String parseFirstUrl(JSONObject jsonObject) {
        String str = "";
        try {
            if (TextUtils.isEmpty(str)) {
                JSONArray jsonArray = jsonObject.getJSONArray(ByteStrings.decode(new byte[]{}, new byte[]{}));
                if (jsonArray.length() != 0) {
                    JSONObject firstItem = jsonArray.getJSONObject(0);
                    if (firstItem.getBoolean(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                        str = firstItem.getString(ByteStrings.decode(new byte[]{}, new byte[]{}));
                    } else if (firstItem.getBoolean(ByteStrings.decode(new byte[]{}, new byte[]{})) && firstItem.getString(ByteStrings.decode(new byte[]{}, new byte[]{})).equals(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                        str = ByteStrings.decode(new byte[]{}, new byte[]{});
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return str;
    }

    /**
     * Starts the paged, recursive listing of a folder at page 1.
     */
    private void collectItems(DriveItem templateItem, String shareUrl, ArrayList resultList, ArrayList fallbackList) {
        collectPages(templateItem, shareUrl, resultList, fallbackList, 1);
    }

    /**
     * Fetches one page of the folder listing and sorts its items. Items of a decoded type are
     * recursed into after paging. Items outside two categories are kept as fallback only when they
     * look like media files. The rest get the base item's path and join resultList. An exception
     * stops this folder silently but keeps what was already added.
     */
    private void collectPages(DriveItem baseItem, String shareUrl, ArrayList resultList, ArrayList fallbackList, int pageNumber) {
        try {

            ArrayList nestedResults = new ArrayList();

            String resultUrl = ByteStrings.decode(new byte[]{}, new byte[]{}) + shareUrl + ByteStrings.decode(new byte[]{}, new byte[]{}) + URLEncoder.encode(sessionKey) + ByteStrings.decode(new byte[]{}, new byte[]{}) + baseItem.getFileId() + ByteStrings.decode(new byte[]{}, new byte[]{}) + pageNumber + ByteStrings.decode(new byte[]{}, new byte[]{});
            String apiResult = fetchBody(resultUrl);

            JSONObject wrappedPage = new JSONObject(apiResult);

            for (DriveItem itemInfo : DriveItem.objectFrom(wrappedPage.getJSONObject(ByteStrings.decode(new byte[]{}, new byte[]{})).toString()).getItems()) {
                if (itemInfo.getType().equals(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                    nestedResults.add(itemInfo);
                } else if (!itemInfo.getCategory().equals(ByteStrings.decode(new byte[]{}, new byte[]{})) &&
                        !itemInfo.getCategory().equals(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                    if (StringUtil2.isMediaFile(itemInfo.getName())) {
                        fallbackList.add(itemInfo);

                    }
                } else {
                    itemInfo.setPath(baseItem.getPath());
                    resultList.add(itemInfo);
                }
            }

            ResultPage pageInfo = new Gson().fromJson(wrappedPage.getJSONObject(ByteStrings.decode(new byte[]{}, new byte[]{})).toString(), ResultPage.class);
            int pageSize = pageInfo.getPageSize();
            // Fetch the next page while items remain
            if ((pageInfo.getPage() - 1) * pageSize + pageInfo.getCount() < pageInfo.getTotal()) {
                collectPages(baseItem, shareUrl, resultList, fallbackList, 1 + pageInfo.getPage());
            }
            // Recursion into nested items happens only after all pages of the current folder are
            // gathered.
            Iterator iterator = nestedResults.iterator();
            while (iterator.hasNext()) {
                DriveItem item = (DriveItem) iterator.next();
                collectItems(item, shareUrl, resultList, fallbackList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Strips any suffix from the key, fetches the share's root info, and lists every item from the
     * root id given by parseFirstUrl. Each item's id-to-share-token pair goes into
     * resolvedNameCache, which lets submitTask's retry use fresh values. It returns the key of the
     * item whose id matches, and "" when none matches or anything fails.
     */
    private String resolveUrl(String apiKey, String shareUrl) {
        String cleanUrl = apiKey;

        try {
            if (TextUtils.isEmpty(apiKey)) {
                return "";
            }

            if (apiKey.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))) {

                String[] keyParts = apiKey.split(ByteStrings.decode(new byte[]{}, new byte[]{}));

                cleanUrl = keyParts[0];
            }

            String apiResponse = fetchBody(ByteStrings.decode(new byte[]{}, new byte[]{}) + shareUrl + ByteStrings.decode(new byte[]{}, new byte[]{}) + URLEncoder.encode(sessionKey) + ByteStrings.decode(new byte[]{}, new byte[]{}));
            JSONObject data = new JSONObject(apiResponse).getJSONObject(ByteStrings.decode(new byte[]{}, new byte[]{}));

            ArrayList items = new ArrayList();
            ArrayList fallbackItems = new ArrayList();
            collectItems(new DriveItem(parseFirstUrl(data)), shareUrl, items, fallbackItems);
            Iterator iterator = items.iterator();

            String resolvedUrl = "";

            while (iterator.hasNext()) {

                DriveItem itemInfo = (DriveItem) iterator.next();
                resolvedNameCache.put(itemInfo.getFileId(), itemInfo.getShareToken());
                if (itemInfo.getFileId().equals(cleanUrl)) {
                    resolvedUrl = itemInfo.getKey();
                }
            }

            return resolvedUrl;
        } catch (Exception e) {
            e.printStackTrace();

            return "";
        }
    }

    /**
     * The generic cast is erased, so the original throwable, checked or not, is thrown as-is
     * without wrapping. The return type lets callers write throw sneakyThrow(th) to satisfy the
     * compiler's flow checks.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
