/*
 * A single shared session object that uses a stored login cookie to open file shares on a remote
 * file service and turn their contents into episode lists and playable addresses for a video
 * player. refreshToken gets a share token for a host and keeps it in memory and in tokenCache;
 * getDetail then walks the share's folder tree through collectPages and packs the video files,
 * with matching subtitles, into a VodItem. When an episode is played, resolveCached,
 * fetchCachedJson or serveData call fetchWithToken, which gets a signed id (re-resolving once on a
 * 403) and polls a processing endpoint until it reports status 2. Every HTTP call goes through
 * postRequest or postJson, which retry once on very short bodies and merge any cookies the server
 * sends back into Settings. requestLock serializes these resolutions, and the static helpers near
 * the end drive dialogs and background tasks through Init.
 */
package com.github.ralmelia.parser.merge.session;

import android.app.AlertDialog;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.github.ralmelia.crawler.SpiderDebug;
import com.github.ralmelia.parser.merge.model.VodResponse;
import com.github.ralmelia.parser.merge.model.Subtitle;
import com.github.ralmelia.parser.merge.model.VodItem;
import com.github.ralmelia.parser.merge.download.ProxyHandler;
import com.github.ralmelia.parser.merge.helper.FileUtil;
import com.github.ralmelia.parser.merge.helper.Notify;
import com.github.ralmelia.parser.merge.helper.Prefs;
import com.github.ralmelia.parser.merge.helper.TextUtil;
import com.github.ralmelia.parser.merge.model.DriveItem;
import com.github.ralmelia.parser.merge.model.Paging;
import com.github.ralmelia.parser.merge.model.Settings;
import com.github.ralmelia.parser.merge.text.BuilderTail;
import com.github.ralmelia.parser.merge.text.Joiner;
import com.github.ralmelia.parser.merge.tls.HttpClient;
import com.github.ralmelia.parser.merge.tls.HttpResult;
import com.github.ralmelia.parser.merge.util.Utils;
import com.github.ralmelia.spider.Init;
import com.github.ralmelia.spider.Proxy;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three LRU caches are static yet are recreated by every constructor call, so building a
 * second instance would clear entries that the first instance still relies on.
 */
public final class SessionManager {

    /**
     * The share token currently in use. It is sent URL-encoded in listing queries and put into
     * signing bodies, and it is set to empty after a 401 from the token endpoint.
     */
    private String token;
    /**
     * tokenExpiry is in epoch milliseconds and is checked by the fast path in refreshToken.
     * lastRequestTime is in epoch seconds and is used only by the 3-second repeat check in
     * serveLoading.
     */
    private long tokenExpiry, lastRequestTime = 0;
    /**
     * The host the current token belongs to. It is reset to "" on any token failure so that the
     * next refreshToken call skips its fast path and asks again.
     */
    private String tokenHost;
    /**
     * The tag of the last request serveLoading started a task for, compared against the next tag
     * to avoid launching duplicate tasks.
     */
    private String lastKey = "";
    /**
     * The cookie last passed to setCookie. It is kept apart from settings so getCookie can still
     * answer while settings is null, and so it can refill an empty cookie in settings.
     */
    private String savedCookie;
    /**
     * The account id put into each signing body. It is loaded lazily from settings or refreshed
     * from the server by fetchWithToken.
     */
    private String userId;
    /**
     * Held for a whole file resolution in resolveCached and fetchCachedJson so that signing and
     * polling for two files never run at the same time. Passing true makes the lock fair, so
     * waiting threads get it roughly in arrival order.
     */
    private final ReentrantLock requestLock = new ReentrantLock(true);
    /**
     * Serializes refreshToken so that two threads asking for the same host do not both request a
     * token. The second thread then finds the fresh token through the fast path.
     */
    private final ReentrantLock tokenLock = new ReentrantLock(true);
    /**
     * Ids waiting for a retry call. queueRetryImpl inserts them at the front, and retryPending
     * removes an id only after its retry got a usable response.
     */
    private final java.util.ArrayList pendingIds = new java.util.ArrayList();

    /**
     * Keys are a file id plus a fixed suffix. Depending on the suffix, a value is either a
     * resolved playback address or the info JSON of that file.
     */
    private static LruCache<String, String> urlCache;
    /**
     * Maps file ids to the drive id that fetchSignedUrl must send with them. It is filled by every
     * listing walk and by queryCandidates.
     */
    private static LruCache<String, String> idCache;
    /**
     * Maps a host to {token, expiry in epoch seconds}, so a token outlives a host switch for up to
     * an hour.
     */
    private static LruCache<String, String[]> tokenCache;

    /**
     * Used as a path prefix in the cache file name, in subtitle proxy addresses and in
     * buildProxyUrl.
     */
    public static String localPrefix = Utils.decode(new byte[]{}, new byte[]{});
    public static String appTitle = Utils.decode(new byte[]{}, new byte[]{});

    /**
     * The origin header value that buildHeaders uses when it is given no URL, which is the case
     * for every media and redirect fetch.
     */
    public static String defaultOrigin = Utils.decode(new byte[]{}, new byte[]{});
    /**
     * Prefixed by postRequest and postJson to any URL that does not already start with their fixed
     * prefix.
     */
    public static String baseUrl = Utils.decode(new byte[]{}, new byte[]{});

    /**
     * Persistent state read from the cache file. It holds the cookie, the user id and its refresh
     * time, and every change is written back through save().
     */
    public Settings settings;

    /**
     * enabled is only half of isEnabled; a stored preference can still turn the feature off.
     */
    private boolean enabled = false;
    /**
     * When true, buildProxyUrl uses listPageSize instead of the page size passed in.
     */
    private boolean fullPage = false;
    private boolean ready = false;
    /**
     * Sent by playerContent as the page size for proxy URLs. setSearchPageSize keeps it between 0
     * and 256 unless a stored preference overrides it.
     */
    private int searchPageSize = 16;
    private int listPageSize = 10;
    /**
     * A separator-delimited list of tags. buildPlayFrom and parseResults split it to decide which
     * sources appear and in what order.
     */
    private String tagFilter = Utils.decode(new byte[]{}, new byte[]{});
    /**
     * Maps lowercased source keys to display names, some of them built on appTitle. parseResults
     * and buildPlayFrom read it.
     */
    private final java.util.HashMap aliasMap;
    /**
     * The dialog opened by showInputDialogImpl, kept so submitInputImpl can dismiss it after
     * reading the text field.
     */
    private AlertDialog inputDialog;

    /**
     * Every caller shares the one instance held by SessionManagerHolder, so token, cookie and
     * cache state are common to all of them.
     */
    public static SessionManager getInstance() {
        return SessionManagerHolder.INSTANCE;
    }

    SessionManager() {
        // Settings come from the cache file before anything else, so the cookie and user id saved
        // in an earlier run are available to the first request.
        settings = Settings.objectFrom(FileUtil.read(getCacheFile()));
        SpiderDebug.log(Utils.decode(new byte[]{}, new byte[]{}) + settings);
        HashMap<String, String> subUrls = new HashMap<>();
        subUrls.put(Utils.decode(new byte[]{}, new byte[]{}), Utils.decode(new byte[]{}, new byte[]{}));
        subUrls.put(Utils.decode(new byte[]{}, new byte[]{}), Utils.decode(new byte[]{}, new byte[]{}));
        subUrls.put(Utils.decode(new byte[]{}, new byte[]{}), Utils.decode(new byte[]{}, new byte[]{}));
        subUrls.put(Utils.decode(new byte[]{}, new byte[]{}), Utils.decode(new byte[]{}, new byte[]{}));
        subUrls.put(Utils.decode(new byte[]{}, new byte[]{}), Utils.decode(new byte[]{}, new byte[]{}));
        subUrls.put(Utils.decode(new byte[]{}, new byte[]{}), Utils.decode(new byte[]{}, new byte[]{}));
        // Entries keyed by lowercase strings, because parseResults looks them up with
        // mapKey.toLowerCase().
        aliasMap = new HashMap<>();
        aliasMap.put(Utils.decode(new byte[]{}, new byte[]{}),
                appTitle + Utils.decode(new byte[]{}, new byte[]{}));
        aliasMap.put(Utils.decode(new byte[]{}, new byte[]{}), Utils.decode(new byte[]{}, new byte[]{}));
        aliasMap.put(Utils.decode(new byte[]{}, new byte[]{}), Utils.decode(new byte[]{}, new byte[]{}));
        aliasMap.put(Utils.decode(new byte[]{}, new byte[]{}), Utils.decode(new byte[]{}, new byte[]{}));
        aliasMap.put(Utils.decode(new byte[]{}, new byte[]{}), Utils.decode(new byte[]{}, new byte[]{}));
        aliasMap.put(Utils.decode(new byte[]{}, new byte[]{}), Utils.decode(new byte[]{}, new byte[]{}));
        aliasMap.put(Utils.decode(new byte[]{}, new byte[]{}), Utils.decode(new byte[]{}, new byte[]{}));
        aliasMap.put(Utils.decode(new byte[]{}, new byte[]{}),
                appTitle + Utils.decode(new byte[]{}, new byte[]{}));
        // Without an overridden sizeOf, LruCache counts entries, so these limits are 512, 4096 and
        // 512 entries, not bytes.
        urlCache = new LruCache<>(512);
        idCache = new LruCache<>(4096);
        tokenCache = new LruCache<>(512);
    }

    /**
     * Static entry point for background tasks that only hold the instance. It drains the retry
     * queue in the calling thread.
     */
    public static void flushPending(SessionManager self) {
        self.retryPending();
    }

    /**
     * Retries every queued id once in order. Ids whose call throws stay queued for the next drain.
     */
    private void retryPending() {
        ArrayList orig = pendingIds;
        // The loop walks a copy so that removing finished ids from the live list does not shift
        // the indices being iterated.
        ArrayList snapshot = new ArrayList(orig);
        for (int i = 0; i < snapshot.size(); i++) {
            String id = (String) snapshot.get(i);
            boolean done = false;
            try {
                SpiderDebug.log(Utils.decode(new byte[]{}, new byte[]{}) + id);
                JSONObject retryBody = new JSONObject();
                retryBody.put(Utils.decode(new byte[]{}, new byte[]{}), 2);
                retryBody.put(Utils.decode(new byte[]{}, new byte[]{}), new JSONArray().put(id));
                retryBody.put(Utils.decode(new byte[]{}, new byte[]{}), new JSONArray());
                String retryRawResp = postRequest(Utils.decode(new byte[]{}, new byte[]{}), retryBody).getBody();
                // An id counts as done when the body contains the marker or parses as a JSON
                // object. A null body becomes new JSONObject(""), which throws, so the id stays
                // queued.
                if (retryRawResp == null
                        || !retryRawResp.contains(Utils.decode(new byte[]{}, new byte[]{}))) {
                    new JSONObject(retryRawResp == null ? "" : retryRawResp)
                            .optInt(Utils.decode(new byte[]{}, new byte[]{}), 0);
                }
                done = true;
            } catch (Exception ignored) {}
            if (done) {
                // remove(Object) drops only the first equal entry, so an id queued twice needs two
                // successful passes.
                orig.remove(id);
            }
        }
    }

    /**
     * Makes token and tokenHost valid for host. It tries in order the in-memory token, tokenCache,
     * and then a network request that waits up to 3 s for settings.
     */
    private void refreshToken(String host) {
        tokenLock.lock();
        try {
            // Fast path: the same host with an unexpired token needs no work. An empty tokenHost
            // after a failure always misses here.
            if (host.equals(tokenHost) && System.currentTimeMillis() < tokenExpiry) {
                SpiderDebug.log(Utils.decode(new byte[]{}, new byte[]{}));
                return;
            }
            String[] cachedToken = tokenCache.get(host);
            // The cache stores expiry in seconds. An entry saved at second 1000 holds "4600", is
            // used while the current second is below 4600, and sets tokenExpiry to 4,600,000 ms.
            if (cachedToken != null && Long.parseLong(cachedToken[1]) > System.currentTimeMillis() / 1000) {
                tokenHost = host;
                token = cachedToken[0];
                tokenExpiry = Long.parseLong(cachedToken[1]) * 1000;
                SpiderDebug.log(Utils.decode(new byte[]{}, new byte[]{}));
                return;
            }
            // tokenHost is set before the request, so a thread that arrives later sees the new
            // host. The catch and 401 branches clear it again.
            tokenHost = host;
            SpiderDebug.log(Utils.decode(new byte[]{}, new byte[]{}) + tokenHost);

            // wait briefly for the settings to be loaded
            for (int i = 3; i > 0; i--) {
                if (settings != null) {
                    break;
                }
                SystemClock.sleep(1000);
            }
            JSONObject tokenBody = new JSONObject();
            tokenBody.put(Utils.decode(new byte[]{}, new byte[]{}), host);
            tokenBody.put(Utils.decode(new byte[]{}, new byte[]{}), "");
            HttpResult tokenResp = postRequest(Utils.decode(new byte[]{}, new byte[]{}), tokenBody);
            JSONObject tokenJson = new JSONObject(tokenResp.getBody());
            // getInt throws if the code field is absent, which lands in the catch: tokenHost is
            // cleared and the failure notice is shown.
            if (tokenJson.getInt(Utils.decode(new byte[]{}, new byte[]{})) == 401) {
                SpiderDebug.log(Utils.decode(new byte[]{}, new byte[]{}));
                Notify.show(appTitle + Utils.decode(new byte[]{}, new byte[]{}));
                tokenHost = "";
                token = "";
                return;
            }
            // The body is parsed a second time from the raw string, and the token comes from a
            // nested object. A missing field throws and leaves the previous token in place.
            token = new JSONObject(tokenResp.getBody()).getJSONObject(Utils.decode(new byte[]{}, new byte[]{}))
                    .getString(Utils.decode(new byte[]{}, new byte[]{}));
            // Memory and cache both get one hour, in milliseconds here and in seconds for the
            // cache entry.
            tokenExpiry = System.currentTimeMillis() + 3600 * 1000;
            tokenCache.put(host, new String[] { token, String.valueOf(System.currentTimeMillis() / 1000 + 3600) });
        } catch (Exception e) {
            e.printStackTrace();
            tokenHost = "";
            Notify.show(Utils.decode(new byte[]{}, new byte[]{}));
        } finally {
            tokenLock.unlock();
        }
    }

    /**
     * Re-lists the whole share to find the current play id for a file id, and refreshes idCache
     * for every file on the way. It returns "" on empty input or on any error.
     */
    private String resolveUrl(String idStr, String folder) {
        try {
            if (TextUtils.isEmpty(idStr)) {
                return "";
            }
            String idPart = idStr;
            // Only the part before the separator is compared with file ids, so ids carrying extra
            // suffixes still match.
            if (idStr.contains(Utils.decode(new byte[]{}, new byte[]{}))) {
                idPart = idStr.split(Utils.decode(new byte[]{}, new byte[]{}))[0];
            }
            String shareResp = postJson(Utils.decode(new byte[]{}, new byte[]{}) + folder
                    + Utils.decode(new byte[]{}, new byte[]{}) + URLEncoder.encode(token)
                    + Utils.decode(new byte[]{}, new byte[]{}));
            JSONObject shareJson = new JSONObject(shareResp).getJSONObject(Utils.decode(new byte[]{}, new byte[]{}));
            java.util.ArrayList items = new java.util.ArrayList();
            java.util.ArrayList subtitles = new java.util.ArrayList();
            // extractValue with an empty folder id picks the share's root item from the response.
            DriveItem root = new DriveItem(extractValue("", shareJson));
            collectItems(root, folder, items, subtitles);
            String target = "";
            // Every item is cached, not only the match. If several items share the file id, the
            // last one's play id wins.
            for (int i = 0; i < items.size(); i++) {
                DriveItem ref = (DriveItem) items.get(i);
                idCache.put(ref.getFileId(), ref.getDriveId());
                if (ref.getFileId().equals(idPart)) {
                    target = ref.getPlayId();
                }
            }
            return target;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Asks for a signed id for one file. retry bounds the recursion: a 403 re-resolves the link
     * once and calls again with retry true, and a second 403 throws.
     */
    private String fetchSignedUrl(String link, String folder, boolean retry) throws Exception {
        if (TextUtils.isEmpty(link)) {
            // An empty link also ends the 403 path, because resolveUrl returns "" when it cannot
            // find the file, and this throws.
            throw new Exception();
        }
        StringBuilder logSb = new StringBuilder();
        TextAppender.append(new byte[]{}, new byte[]{}, logSb, link);
        // parts[0] is the file id and parts[1] the drive id. A link without the separator has one
        // part, so the parts[1] accesses throw ArrayIndexOutOfBoundsException.
        String[] parts = link.split(Utils.decode(new byte[]{}, new byte[]{}));
        // A drive id learned from a later listing replaces the one written into the link.
        String richId = idCache.get(parts[0]);
        if (!TextUtils.isEmpty(richId)) {
            parts[1] = richId;
        }
        JSONObject fileBody = new JSONObject();
        fileBody.put(Utils.decode(new byte[]{}, new byte[]{}), new JSONArray().put(parts[0]));
        fileBody.put(Utils.decode(new byte[]{}, new byte[]{}), new JSONArray().put(parts[1]));
        fileBody.put(Utils.decode(new byte[]{}, new byte[]{}), userId);
        fileBody.put(Utils.decode(new byte[]{}, new byte[]{}), folder);
        fileBody.put(Utils.decode(new byte[]{}, new byte[]{}), token);
        fileBody.put(Utils.decode(new byte[]{}, new byte[]{}), Utils.decode(new byte[]{}, new byte[]{}));
        String fileRaw = postRequest(Utils.decode(new byte[]{}, new byte[]{}), fileBody).getBody();
        JSONObject fileJson = new JSONObject(fileRaw == null ? "" : fileRaw);
        if (fileJson.getInt(Utils.decode(new byte[]{}, new byte[]{})) == 403) {
            if (retry) {
                throw new Exception();
            }
            return fetchSignedUrl(resolveUrl(link, folder), folder, true);
        } else if (fileJson.getInt(Utils.decode(new byte[]{}, new byte[]{})) == 401) {
            Notify.show(appTitle + Utils.decode(new byte[]{}, new byte[]{}));
            throw new Exception();
        }
        return fileJson.getJSONObject(Utils.decode(new byte[]{}, new byte[]{}))
                .getString(Utils.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * Makes sure userId is fresh, gets a signed id, then polls a processing endpoint until it
     * reports status 2. It returns the first entry of the result array, or "" after 20 failed
     * polls.
     */
    private String fetchWithToken(String link, String folder) {
        try {
            try {
                // The saved user id is reused for 1800 s after its last refresh. With updatedAt
                // 1000 and the clock at 2500 the difference is 1500, so no request is made.
                if (System.currentTimeMillis() / 1000 - settings.getUpdatedAt() < 1800) {
                    SpiderDebug.log(Utils.decode(new byte[]{}, new byte[]{}));
                    if (TextUtils.isEmpty(userId)) {
                        userId = settings.getUserId();
                    }
                } else {
                    SpiderDebug.log(Utils.decode(new byte[]{}, new byte[]{}));
                    String authResp = postJson(Utils.decode(new byte[]{}, new byte[]{}));
                    userId = new JSONObject(authResp).getJSONObject(Utils.decode(new byte[]{}, new byte[]{}))
                            .getString(Utils.decode(new byte[]{}, new byte[]{}));
                    settings.setUserId(userId);
                    settings.setUpdatedAt(System.currentTimeMillis() / 1000);
                    settings.save();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String resolved = fetchSignedUrl(link, folder, false);
            String tokResult = "";
            // The wait grows by 500 ms per round, so 20 rounds can take 500 × (1 + … + 20) =
            // 105,000 ms before giving up.
            for (int j = 0; j < 20; j++) {
                try {
                    SystemClock.sleep(500 * (j + 1));
                } catch (Exception e) {
                }
                StringBuilder processSb = new StringBuilder();
                StringAppender.append(new byte[]{}, new byte[]{}, processSb, resolved);
                // The round number j is appended to the query on each poll.
                String procResp = postJson(processSb.append(Utils.decode(new byte[]{}, new byte[]{})).append(j)
                        .toString());
                JSONObject procJson = new JSONObject(procResp);
                // A non-200 envelope only skips this round. Only a missing field or bad JSON
                // throws out of the loop.
                if (procJson.getInt(Utils.decode(new byte[]{}, new byte[]{})) != 200) {
                    continue;
                }
                int status = procJson.getJSONObject(Utils.decode(new byte[]{}, new byte[]{}))
                        .getInt(Utils.decode(new byte[]{}, new byte[]{}));
                if (status == 2) {
                    tokResult = procJson.getJSONObject(Utils.decode(new byte[]{}, new byte[]{}))
                            .getJSONObject(Utils.decode(new byte[]{}, new byte[]{}))
                            .getJSONArray(Utils.decode(new byte[]{}, new byte[]{}))
                            .getString(0);
                    break;
                }
            }
            // A result schedules a title dialog task and then waits 1 s before returning.
            if (!TextUtils.isEmpty(tokResult)) {
                Init.execute(new TitleDialogTask(this, tokResult, 1));
                SystemClock.sleep(1000);
            }
            return tokResult;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Builds the subtitle part of one episode entry. Subtitles whose cleaned, lowercased name
     * contains the keyword, or is contained in it, are kept; if none match, all subtitles are
     * used.
     */
    private static String queryCandidates(String keyword, java.util.ArrayList results) {
        java.util.ArrayList entries = new java.util.ArrayList();
        String normKeyword = TextUtil.clean(keyword).toLowerCase();
        for (int i = 0; i < results.size(); i++) {
            DriveItem candidate = (DriveItem) results.get(i);
            String normName = TextUtil.clean(candidate.getName()).toLowerCase();
            // The test goes both ways. For normalized keyword "abc01", the subtitle names "abc"
            // and "abc01x" both match, while "xyz" does not.
            if (normKeyword.contains(normName) || normName.contains(normKeyword)) {
                entries.add(candidate);
            }
        }
        // The fallback means an episode with no matching subtitle still lists every subtitle of
        // the share.
        if (entries.isEmpty()) {
            entries.addAll(results);
        }
        // Each kept subtitle appends a separator, name, separator, extension, separator and play
        // id. buildItems later splits these parts back out.
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < entries.size(); i++) {
            DriveItem current = (DriveItem) entries.get(i);
            idCache.put(current.getFileId(), current.getDriveId());
            joined.append(Utils.decode(new byte[]{}, new byte[]{}));
            joined.append(TextUtil.clean(current.getName()));
            joined.append(Utils.decode(new byte[]{}, new byte[]{}));
            joined.append(current.getExt());
            joined.append(Utils.decode(new byte[]{}, new byte[]{}));
            joined.append(current.getPlayId());
        }
        return joined.toString();
    }

    /**
     * Entry point of the folder walk, starting at page 1 of node.
     */
    private void collectItems(DriveItem node, String folder,
                              java.util.ArrayList files, java.util.ArrayList subtitles) {
        collectPages(node, folder, files, subtitles, 1);
    }

    /**
     * Adds the video files of one listing page to files and its subtitle files to subtitles, then
     * continues with later pages and then subfolders. Errors are swallowed, so the walk keeps
     * whatever was collected before the failure.
     */
    private void collectPages(DriveItem node, String folder,
                              java.util.ArrayList files, java.util.ArrayList subtitles, int pageNum) {
        try {
            java.util.ArrayList directories = new java.util.ArrayList();
            String pageResp = postJson(Utils.decode(new byte[]{}, new byte[]{}) + folder
                    + Utils.decode(new byte[]{}, new byte[]{})
                    + URLEncoder.encode(token)
                    + Utils.decode(new byte[]{}, new byte[]{})
                    + node.getFileId()
                    + Utils.decode(new byte[]{}, new byte[]{})
                    + pageNum
                    + Utils.decode(new byte[]{}, new byte[]{}));
            JSONObject pageJson = new JSONObject(pageResp);
            for (DriveItem elem : DriveItem.objectFrom(pageJson.getJSONObject(Utils.decode(new byte[]{}, new byte[]{}))
                    .toString()).getItems()) {
                // Entries of the folder type are kept aside and walked after paging. Other entries
                // are kept only if they fall into one of two categories, or else have a subtitle
                // extension.
                if (elem.getType().equals(Utils.decode(new byte[]{}, new byte[]{}))) {
                    directories.add(elem);
                } else if (elem.getCategory().equals(Utils.decode(new byte[]{}, new byte[]{}))
                        || elem.getCategory().equals(Utils.decode(new byte[]{}, new byte[]{}))) {
                    // Each collected file remembers the name of the folder it came from.
                    elem.setParent(node.getName());
                    files.add(elem);
                } else if (TextUtil.isSubtitle(elem.getExt())) {
                    subtitles.add(elem);
                }
            }
            Paging paging = new Gson().fromJson(
                    pageJson.getJSONObject(Utils.decode(new byte[]{}, new byte[]{})).toString(),
                    Paging.class);
            int page = paging.getPage();
            int pageSize = paging.getPageSize();
            // Items seen so far = (page − 1) × pageSize + count. With page 2, pageSize 50, count
            // 50 and total 120, that is 100 < 120, so page 3 is fetched.
            int currentCount = (page - 1) * pageSize + paging.getCount();
            int total = paging.getTotal();
            if (currentCount < total) {
                collectPages(node, folder, files, subtitles, 1 + page);
            }
            // This runs after the recursion for later pages returns, so the folders of the last
            // page are walked before those of earlier pages.
            for (int k = 0; k < directories.size(); k++) {
                collectItems((DriveItem) directories.get(k), folder, files, subtitles);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends body as JSON to url, prefixing baseUrl when needed. It tries twice with 15 s timeouts
     * and stores response cookies before returning the last result.
     */
    private HttpResult postRequest(String url, JSONObject body) {
        if (!url.startsWith(Utils.decode(new byte[]{}, new byte[]{}))) {
            url = Joiner.join(new StringBuilder(), baseUrl, url);
        }
        HashMap<String, String> headers = buildHeaders(url);
        HttpResult httpResult = null;
        // A body of 10 characters or fewer counts as a failed attempt; one retry follows after 500
        // ms, and the second result is returned whatever it holds.
        for (int retry = 2; retry > 0; retry--) {
            OkHttpClient.Builder builder = HttpClient.client(false).newBuilder();
            httpResult = HttpClient.post(
                    builder.connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).writeTimeout(15, TimeUnit.SECONDS).build(),
                    url, body.toString(), headers);
            if (httpResult.getBody().length() > 10) {
                break;
            }
            SystemClock.sleep(500);
        }
        // Cookies are merged even from a short or failed response, so a refreshed session cookie
        // is still kept.
        String merged = mergeCookies(httpResult == null ? new HashMap<>() : httpResult.getHeaders());
        StringBuilder debugSb = new StringBuilder();
        StringAppender.append(new byte[]{}, new byte[]{}, debugSb, url);
        debugSb.append(Utils.decode(new byte[]{}, new byte[]{}));
        debugSb.append(headers.keySet());
        debugSb.append(Utils.decode(new byte[]{}, new byte[]{}));
        debugSb.append(body.toString());
        StringAppender.append(new byte[]{}, new byte[]{}, debugSb, merged);
        // The debug line holds the URL, header names, request body, new cookies, status code and
        // response body.
        SpiderDebug.log(debugSb.append(Utils.decode(new byte[]{}, new byte[]{})).append(httpResult.getCode())
                .append(Utils.decode(new byte[]{}, new byte[]{})).append(httpResult.getBody()).toString());
        return httpResult;
    }

    /**
     * Despite its use for JSON responses, this issues a GET with the shared client and default
     * timeouts. It has the same prefixing, two-attempt retry and cookie merge as postRequest.
     */
    private String postJson(String url) {
        if (!url.startsWith(Utils.decode(new byte[]{}, new byte[]{}))) {
            url = Joiner.join(new StringBuilder(), baseUrl, url);
        }
        HashMap<String, String> headers = buildHeaders(url);
        HttpResult httpResult = null;
        for (int retry = 2; retry > 0; retry--) {
            httpResult = HttpClient.get(HttpClient.client(false), url, null, headers);
            if (httpResult.getBody().length() > 10) {
                break;
            }
            SystemClock.sleep(500);
        }
        String merged = mergeCookies(httpResult.getHeaders());
        StringBuilder debugSb = new StringBuilder();
        StringAppender.append(new byte[]{}, new byte[]{}, debugSb, url);
        debugSb.append(Utils.decode(new byte[]{}, new byte[]{}));
        debugSb.append(headers.keySet());
        StringAppender.append(new byte[]{}, new byte[]{}, debugSb, merged);
        SpiderDebug.log(debugSb.append(Utils.decode(new byte[]{}, new byte[]{})).append(httpResult.getBody()).toString());
        return httpResult.getBody();
    }

    /**
     * Folds the server's cookie headers into the stored cookie string and saves it. It returns the
     * raw header list only for logging, or "" when there were none.
     */
    private String mergeCookies(Map<String, List<String>> responseHeaders) {
        // Two header keys are tried in turn, and the second is used only when the first is absent
        // or empty.
        List<String> setCookie = responseHeaders.get(Utils.decode(new byte[]{}, new byte[]{}));
        if (setCookie == null || setCookie.size() == 0) {
            setCookie = responseHeaders.get(Utils.decode(new byte[]{}, new byte[]{}));
        }
        if (setCookie == null) {
            return "";
        }
        if (setCookie.size() > 0) {
            String existing = getCookie();
            // The stored cookie is split into name/value pairs. Fragments without a value part are
            // dropped.
            String[] existingParts = existing.split(Utils.decode(new byte[]{}, new byte[]{}));
            java.util.HashMap cookies = new java.util.HashMap();
            for (int k = 0; k < existingParts.length; k++) {
                String[] kv = existingParts[k].split(Utils.decode(new byte[]{}, new byte[]{}));
                if (kv.length > 1) {
                    cookies.put(kv[0].trim(), kv[1].trim());
                }
            }
            // Only the segment before the first separator of each header counts, so attributes
            // after it are ignored. A name seen in the response replaces the stored value.
            for (int k = 0; k < setCookie.size(); k++) {
                String[] nameValue = setCookie.get(k).split(Utils.decode(new byte[]{}, new byte[]{}))[0]
                        .split(Utils.decode(new byte[]{}, new byte[]{}));
                if (nameValue.length > 1) {
                    cookies.put(nameValue[0].trim(), nameValue[1].trim());
                }
            }
            java.util.ArrayList kvs = new java.util.ArrayList();
            // The joined string follows HashMap iteration order, not the order of the stored
            // cookie or the headers.
            for (Object obj : cookies.keySet()) {
                String ck = (String) obj;
                kvs.add(Builders.of(ck).append(Utils.decode(new byte[]{}, new byte[]{}))
                        .append((String) cookies.get(ck)).toString());
            }
            String combined = TextUtils.join(Utils.decode(new byte[]{}, new byte[]{}), kvs);
            settings.setCookie(combined);
            settings.save();
            return setCookie.toString();
        }
        return "";
    }

    /**
     * Prefers the cookie in settings. If that is empty and setCookie has supplied one, it is
     * copied into settings and saved first. It returns savedCookie while settings is null.
     */
    private String getCookie() {
        if (settings != null) {
            if (settings.getCookie().isEmpty() && !TextUtils.isEmpty(savedCookie)) {
                settings.setCookie(savedCookie);
                settings.save();
            }
            return settings.getCookie();
        }
        return savedCookie;
    }

    /**
     * Both must hold: the flag set through setEnabled, and a stored preference that is not set.
     */
    public final boolean isEnabled() {
        return this.enabled && !Prefs.getBoolean(Utils.decode(new byte[]{}, new byte[]{}));
    }

    public final void setEnabled(boolean v) {
        this.enabled = v;
    }

    public final boolean isReady() {
        return ready;
    }

    public final void setReady(boolean v) {
        this.ready = v;
    }

    public final void setFullPage(boolean v) {
        this.fullPage = v;
    }

    /**
     * The passed size is used if it parses and lies in 0 to 256, else 10. A non-negative stored
     * preference then replaces it: "300" first becomes 10, and a stored 20 would make it 20.
     */
    public final void setSearchPageSize(String sizeStr) {
        try {
            searchPageSize = Integer.parseInt(sizeStr);
        } catch (Exception e) {
            searchPageSize = 10;
        }
        if (searchPageSize < 0 || searchPageSize > 256) {
            searchPageSize = 10;
        }
        // Integer.parseInt throws if the stored string is not a number. Nothing here catches that,
        // so the exception reaches the caller.
        int sysSize = Integer.parseInt(
                Prefs.getString(Utils.decode(new byte[]{}, new byte[]{}),
                        Utils.decode(new byte[]{}, new byte[]{})));
        if (sysSize >= 0) {
            searchPageSize = sysSize;
        }
    }

    /**
     * Same rules as setSearchPageSize, for the size buildProxyUrl uses when fullPage is set.
     */
    public final void setListPageSize(String sizeStr) {
        try {
            listPageSize = Integer.parseInt(sizeStr);
        } catch (Exception e) {
            listPageSize = 10;
        }
        if (listPageSize < 0 || listPageSize > 256) {
            listPageSize = 10;
        }
        int sysSize = Integer.parseInt(
                Prefs.getString(Utils.decode(new byte[]{}, new byte[]{}),
                        Utils.decode(new byte[]{}, new byte[]{})));
        if (sysSize >= 0) {
            listPageSize = sysSize;
        }
    }

    /**
     * Stored as given. The value is split later each time buildPlayFrom or parseResults runs.
     */
    public final void setTagFilter(String val) {
        tagFilter = val;
    }

    /**
     * Always records the cookie in savedCookie. It writes to settings only when the stored cookie
     * is empty or overwrite is true, so a cookie refreshed by the server is not replaced by
     * accident.
     */
    public final void setCookie(String cookie, boolean overwrite) {
        savedCookie = cookie;
        if (settings != null) {
            if (TextUtils.isEmpty(settings.getCookie()) || overwrite) {
                StringBuilder logSb = new StringBuilder();
                TextAppender.append(new byte[]{}, new byte[]{}, logSb, cookie);
                settings.setCookie(cookie);
                settings.save();
            }
        }
    }

    /**
     * Lists the source names for a detail page, each with suffix appended. Walking the tag filter
     * in order, it adds the own entry for the first matching tag and one alias entry for the first
     * other tag, so the list holds at most two names.
     */
    public final ArrayList buildPlayFrom(String suffix) {
        ArrayList names = new ArrayList();
        StringBuilder titleSb = new StringBuilder().append(appTitle);
        // The default own name depends on Init state: initialized wins over reachable, and the
        // default applies when neither is set.
        String ownName = BuilderSuffix.complete(new byte[]{}, new byte[]{}, titleSb);
        if (Init.initialized) {
            ownName = appTitle + Utils.decode(new byte[]{}, new byte[]{});
        } else if (Init.reachable) {
            ownName = appTitle + Utils.decode(new byte[]{}, new byte[]{});
        }
        // Order follows the filter. With three tags where only the second matches, the result is
        // [alias, own name].
        String[] tags = tagFilter.split(Utils.decode(new byte[]{}, new byte[]{}));
        boolean otherAdded = false;
        boolean ownAdded = false;
        for (int i = 0; i < tags.length; i++) {
            if (tags[i].equals(Utils.decode(new byte[]{}, new byte[]{}))) {
                if (!ownAdded) {
                    names.add(ownName + suffix);
                    ownAdded = true;
                }
            } else if (!otherAdded) {
                names.add((String) aliasMap.get(Utils.decode(new byte[]{}, new byte[]{})) + suffix);
                otherAdded = true;
            }
        }
        return names;
    }

    /**
     * Lists a share's folder tree into a VodItem whose play URL has one identical episode list per
     * source from buildPlayFrom. It returns an empty VodItem without a cookie and null on any
     * error.
     */
    public final VodItem getDetail(String id, String host, String folderId) {
        int attempts = 10;
        while (true) {
            int remaining = attempts - 1;
            try {
                // Waits up to 10 × 500 ms for settings. Once attempts reach 0 it continues even if
                // settings is still null.
                if (attempts > 0 && settings == null) {
                    SystemClock.sleep(500);
                    attempts = remaining;
                    continue;
                }
                // Without a cookie no request is made, and an empty VodItem is returned, not null.
                if (TextUtils.isEmpty(getCookie())) {
                    return new VodItem();
                }
                refreshToken(host);
                String defaultFolder = Utils.decode(new byte[]{}, new byte[]{});
                // An empty folderId falls back to a fixed default for the share URL, but
                // extractValue below still gets the raw folderId and picks the root itself when it
                // is empty.
                String folder = !TextUtils.isEmpty(folderId) ? folderId : defaultFolder;
                String shareResp = postJson(Utils.decode(new byte[]{}, new byte[]{}) + host
                        + Utils.decode(new byte[]{}, new byte[]{}) + URLEncoder.encode(token)
                        + Utils.decode(new byte[]{}, new byte[]{}) + folder
                        + Utils.decode(new byte[]{}, new byte[]{}));
                JSONObject shareJson = new JSONObject(shareResp).getJSONObject(Utils.decode(new byte[]{}, new byte[]{}));
                ArrayList files = new ArrayList();
                ArrayList subtitles = new ArrayList();
                // host is passed where collectItems expects a folder, so the listing queries use
                // the host value.
                collectItems(new DriveItem(extractValue(folderId, shareJson)), host, files, subtitles);
                // Counts files per name group found by TextUtil.namePattern. Files whose name does
                // not match still count toward total.
                HashMap groupCounts = new HashMap();
                int total = 0;
                for (int i = 0; i < files.size(); i++) {
                    DriveItem item = (DriveItem) files.get(i);
                    Matcher matcher = TextUtil.namePattern.matcher(item.getName());
                    if (matcher.find()) {
                        Integer count = (Integer) groupCounts.get(matcher.group(1));
                        if (count == null) {
                            count = 0;
                        }
                        groupCounts.put(matcher.group(1), count + 1);
                    }
                    total++;
                }
                // Keys are copied first, so removing entries does not disturb the iteration.
                // Groups with 4 or fewer files are dropped: counts {A:6, B:3} leave only A, which
                // makes singleGroup true.
                for (Object key : new ArrayList(groupCounts.keySet())) {
                    if ((Integer) groupCounts.get(key) <= 4) {
                        groupCounts.remove(key);
                    }
                }
                // These shared flags are set before sorting, so DriveItem ordering and display
                // names can depend on them.
                TextUtil.singleGroup = groupCounts.size() <= 1;
                TextUtil.smallList = total <= 10;
                // Sorting uses DriveItem's natural ordering. A failure here is caught below and
                // the method returns null.
                Collections.sort(files);
                ArrayList playFrom = buildPlayFrom("");
                ArrayList episodes = new ArrayList();
                ArrayList playUrls = new ArrayList();
                // Each entry is display name, separator, host, "+", play id and the matching
                // subtitle string. The file ids go into idCache so later signing finds their drive
                // ids.
                for (int i = 0; i < files.size(); i++) {
                    DriveItem item = (DriveItem) files.get(i);
                    idCache.put(item.getFileId(), item.getDriveId());
                    episodes.add(item.getDisplayName() + Utils.decode(new byte[]{}, new byte[]{}) + host + "+"
                            + item.getPlayId() + queryCandidates(item.getName(), subtitles));
                }
                // Every source gets the same joined episode list, so the counts in play-from and
                // play-url always agree.
                for (int i = 0; i < playFrom.size(); i++) {
                    playUrls.add(TextUtils.join(Utils.decode(new byte[]{}, new byte[]{}), episodes));
                }
                VodItem vod = new VodItem();
                vod.setId(id);
                vod.setName(id);
                vod.setPic("");
                vod.setContent(shareJson.getJSONObject(Utils.decode(new byte[]{}, new byte[]{}))
                        .getString(Utils.decode(new byte[]{}, new byte[]{})));
                vod.setPlayUrl(TextUtils.join(Utils.decode(new byte[]{}, new byte[]{}), playUrls));
                vod.setPlayFrom(TextUtils.join(Utils.decode(new byte[]{}, new byte[]{}), playFrom));
                vod.setTypeName(appTitle + Utils.decode(new byte[]{}, new byte[]{}));
                return vod;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Starts a background task for the requested tag, but not again for the same tag within 3 s.
     * It then always blocks 10 s and returns status 404 with a fixed message and body.
     */
    public final Object[] serveLoading(Map<String, String> params) {
        try {
            String tag = params.get(Utils.decode(new byte[]{}, new byte[]{}));
            String mode = params.get(Utils.decode(new byte[]{}, new byte[]{}));
            // lastRequestTime is in whole seconds, so a repeat must come more than 3 s later; at
            // exactly 3 s it is suppressed.
            if (!tag.equals(lastKey) || System.currentTimeMillis() / 1000 - lastRequestTime > 3) {
                lastKey = tag;
                lastRequestTime = System.currentTimeMillis() / 1000;
                // One mode value picks LoadAltTask; an empty or different mode picks
                // DialogShowTask.
                Init.execute(!TextUtils.isEmpty(mode) && mode.equals(Utils.decode(new byte[]{}, new byte[]{}))
                        ? new LoadAltTask(this, tag, 1)
                        : new DialogShowTask(this, tag, 0));
            }
            SystemClock.sleep(10000);
            Object entry = 404;
            String pageMsg = Utils.decode(new byte[]{}, new byte[]{});
            String fallbackBody = Utils.decode(new byte[]{}, new byte[]{});
            ByteArrayInputStream resultStream = new ByteArrayInputStream(fallbackBody.getBytes());
            return new Object[] { entry, pageMsg, resultStream };
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Resolves a file to its media address and returns {200, fixed string, stream of the
     * downloaded body passed through TextUtil.convert}. It returns null when signing yields
     * nothing and an array of three nulls when the link call fails.
     */
    public final Object[] serveData(Map<String, String> params) {
        try {
            String reqId = params.get(Utils.decode(new byte[]{}, new byte[]{}));
            String folderPath = params.get(Utils.decode(new byte[]{}, new byte[]{}));
            refreshToken(folderPath);
            String url = fetchWithToken(reqId, folderPath);
            // An empty result from fetchWithToken means polling never reached status 2.
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            JSONObject linkBody = new JSONObject();
            linkBody.put(Utils.decode(new byte[]{}, new byte[]{}), new JSONArray().put(url));
            String linkStr = postRequest(Utils.decode(new byte[]{}, new byte[]{}), linkBody).getBody();
            JSONObject bodyJson = new JSONObject(linkStr == null ? "" : linkStr);
            int bodyCode = bodyJson.optInt(Utils.decode(new byte[]{}, new byte[]{}), 0);
            // A missing code reads as 0 through optInt, so a malformed body also takes this
            // branch.
            if (bodyCode != 200) {
                Notify.show(appTitle + Utils.decode(new byte[]{}, new byte[]{}) + linkStr);
                return new Object[3];
            }
            String playUrl = bodyJson.getJSONArray(Utils.decode(new byte[]{}, new byte[]{})).getJSONObject(0)
                    .getString(Utils.decode(new byte[]{}, new byte[]{}));
            // The media is fetched with the default origin header, because buildHeaders(null) is
            // used.
            byte[] resultBytes = TextUtil.convert(HttpClient.execute(playUrl, buildHeaders(null)).body().bytes());
            return new Object[] { 200, Utils.decode(new byte[]{}, new byte[]{}), new ByteArrayInputStream(resultBytes) };
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Returns a playback address for a file, taken from urlCache while it is unexpired, otherwise
     * signed, resolved and cached anew. Every path schedules a PendingTask in finally.
     */
    public final String resolveCached(String itemId, String folderPath) {
        Runnable after = null;
        try {
            // Without a cookie the method notifies, runs PendingTask(5) and returns. finally still
            // schedules PendingTask(2), so this path starts two tasks.
            if (TextUtils.isEmpty(getCookie())) {
                Notify.show(appTitle + Utils.decode(new byte[]{}, new byte[]{}));
                Init.run(new PendingTask(this, 5));
                return "";
            }
            // The lock is taken inside the try, so an earlier return never holds it. That is why
            // finally checks isHeldByCurrentThread before unlocking.
            requestLock.lock();
            SpiderDebug.log(Utils.decode(new byte[]{}, new byte[]{}) + itemId
                    + Utils.decode(new byte[]{}, new byte[]{}) + folderPath);
            String fileId = itemId.split(Utils.decode(new byte[]{}, new byte[]{}))[0];
            // Only the part before the separator forms the key, so links to the same file share
            // one cache entry.
            String cachedUrl = urlCache.get(fileId + Utils.decode(new byte[]{}, new byte[]{}));
            if (!TextUtils.isEmpty(cachedUrl)) {
                // A cached address without the expiry marker is returned as is, with no expiry
                // check.
                if (!cachedUrl.contains(Utils.decode(new byte[]{}, new byte[]{}))) {
                    after = new PendingTask(this, 2);
                    return cachedUrl;
                }
                // Seconds left = expiry parameter − now. With an expiry of 5000 and the clock at
                // 4950, 50 s remain, which is 60 or less, so the entry is evicted and the address
                // is resolved again.
                long expiresAt = Long.parseLong(new UrlQuerySanitizer(cachedUrl)
                        .getValue(Utils.decode(new byte[]{}, new byte[]{})))
                        - System.currentTimeMillis() / 1000 - 0;
                if (expiresAt > 60) {
                    SpiderDebug.log(Utils.decode(new byte[]{}, new byte[]{}).concat(cachedUrl));
                    after = new PendingTask(this, 3);
                    return cachedUrl;
                }
                urlCache.remove(fileId + Utils.decode(new byte[]{}, new byte[]{}));
            }

            // Token refresh comes first, because fetchWithToken's signing body carries the token.
            refreshToken(folderPath);
            String url = fetchWithToken(itemId, folderPath);
            if (TextUtils.isEmpty(url)) {
                Notify.show(appTitle + Utils.decode(new byte[]{}, new byte[]{}));
                return "";
            }
            JSONObject siblingBody = new JSONObject();
            siblingBody.put(Utils.decode(new byte[]{}, new byte[]{}), new JSONArray().put(url));
            String siblingBodyStr = postRequest(Utils.decode(new byte[]{}, new byte[]{}), siblingBody).getBody();
            SpiderDebug.log(Utils.decode(new byte[]{}, new byte[]{}) + siblingBodyStr);
            JSONObject siblingBodyJson = new JSONObject(siblingBodyStr == null ? "" : siblingBodyStr);
            if (siblingBodyJson.optInt(Utils.decode(new byte[]{}, new byte[]{}), 0) != 200) {
                Notify.show(appTitle + Utils.decode(new byte[]{}, new byte[]{}) + siblingBodyStr);
                return "";
            }
            String siblingUrl = siblingBodyJson.getJSONArray(Utils.decode(new byte[]{}, new byte[]{})).getJSONObject(0)
                    .getString(Utils.decode(new byte[]{}, new byte[]{}));
            // Up to two redirect hops are followed until an address contains the marker. An empty
            // redirect result stops with the last known address.
            if (!siblingUrl.contains(Utils.decode(new byte[]{}, new byte[]{}))) {
                int attempt = 0;
                while (attempt < 2) {
                    String expanded = HttpClient.redirect(siblingUrl, buildHeaders(null));
                    if (TextUtils.isEmpty(expanded)) break;
                    if (expanded.contains(Utils.decode(new byte[]{}, new byte[]{}))) {
                        siblingUrl = expanded;
                        break;
                    }
                    attempt++;
                    siblingUrl = expanded;
                }
            }
            if (siblingUrl.contains(Utils.decode(new byte[]{}, new byte[]{}))) {
                Long.parseLong(new UrlQuerySanitizer(siblingUrl).getValue(Utils.decode(new byte[]{}, new byte[]{})));
                SpiderDebug.log(Utils.decode(new byte[]{}, new byte[]{}) + "0");
            }
            // The address is cached even if no hop produced the marker. Such an entry is then
            // returned without an expiry check.
            urlCache.put(fileId + Utils.decode(new byte[]{}, new byte[]{}), siblingUrl);
            JSONObject infoBody = new JSONObject();
            infoBody.put(Utils.decode(new byte[]{}, new byte[]{}), url);
            infoBody.put(Utils.decode(new byte[]{}, new byte[]{}), Utils.decode(new byte[]{}, new byte[]{}));
            infoBody.put(Utils.decode(new byte[]{}, new byte[]{}), Utils.decode(new byte[]{}, new byte[]{}));
            String infoStr = postRequest(Utils.decode(new byte[]{}, new byte[]{}), infoBody).getBody();
            SpiderDebug.log(Utils.decode(new byte[]{}, new byte[]{}) + infoStr);
            JSONObject infoJson = new JSONObject(infoStr == null ? "" : infoStr);
            // The info request's result is cached only on 200, and its failure does not change the
            // returned address.
            if (infoJson.optInt(Utils.decode(new byte[]{}, new byte[]{}), 0) == 200) {
                JSONObject info = infoJson.getJSONObject(Utils.decode(new byte[]{}, new byte[]{}));
                urlCache.put(fileId + Utils.decode(new byte[]{}, new byte[]{}), info.toString());
            }
            return siblingUrl;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (requestLock.isHeldByCurrentThread()) {
                requestLock.unlock();
            }
            Init.execute(after != null ? after : new PendingTask(this, 2));
        }
    }

    /**
     * Waits 500 ms, closes any shared dialog, and schedules a PostRequestTask for msg. Failures
     * while dismissing are ignored so the task is still scheduled.
     */
    public static void displayResultImpl(SessionManager self, String msg) {
        SystemClock.sleep(500);
        try {
            if (DialogHolder.dialog != null) {
                DialogHolder.dialog.dismiss();
            }
        } catch (Exception ignored) {}
        Init.execute(new PostRequestTask(msg, 0));
    }

    /**
     * After a 1.5 s wait it closes the shared dialog and shows a new dialog for msg through
     * Init.run, not Init.execute.
     */
    public static void displayResultDelayedImpl(SessionManager self, String msg) {
        SystemClock.sleep(1500);
        try {
            if (DialogHolder.dialog != null) {
                DialogHolder.dialog.dismiss();
            }
        } catch (Exception ignored) {}
        Init.run(new DialogShowTask(self, msg, 1));
    }

    /**
     * Blocks 7 s in total: 3 s before queueing id at the front and 4 s before draining the whole
     * queue in this thread.
     */
    public static void queueRetryImpl(SessionManager self, String id) {
        SystemClock.sleep(3000);
        self.pendingIds.add(0, id);
        SystemClock.sleep(4000);
        self.retryPending();
    }

    /**
     * The text is read before the dialog is dismissed, then handed to a DispatchRunnable.
     */
    public static void submitInputImpl(SessionManager self, EditText field) {
        String inputText = field.getText().toString();
        try {
            if (self.inputDialog != null) {
                self.inputDialog.dismiss();
            }
        } catch (Exception ignored) {}
        Init.execute(new DispatchRunnable(self, inputText, 1));
    }

    /**
     * Same as displayResultImpl without the initial 500 ms wait.
     */
    public static void displayResultImmediate(SessionManager self, String msg) {
        try {
            if (DialogHolder.dialog != null) {
                DialogHolder.dialog.dismiss();
            }
        } catch (Exception ignored) {}
        Init.execute(new PostRequestTask(msg, 0));
    }

    /**
     * Builds a single-field input dialog and keeps it in inputDialog. The OK listener hands the
     * field to submitInputImpl's flow, and Cancel just closes it.
     */
    public static void showInputDialogImpl(SessionManager self) {
        try {
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the field is full width, as tall as
            // its content, with a 16 dp margin on every side.
            ViewGroup.MarginLayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -2);
            layoutParams.setMargins(Utils.dp(16), Utils.dp(16), Utils.dp(16), Utils.dp(16));
            FrameLayout container = new FrameLayout(Init.context());
            EditText field = new EditText(Init.context());
            container.addView(field, layoutParams);
            self.inputDialog = new AlertDialog.Builder(Init.getActivity())
                    .setTitle(Utils.decode(new byte[]{}, new byte[]{}))
                    .setView(container)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new InputClickListener(self, field, 0))
                    .show();
        } catch (Exception ignored) {}
    }

    /**
     * Builds request headers: one fixed header, an origin header, and the current cookie from
     * getCookie.
     */
    public final HashMap<String, String> buildHeaders(String url) {
        HashMap header = new HashMap();
        header.put(Utils.decode(new byte[]{}, new byte[]{}), Utils.decode(new byte[]{}, new byte[]{}));
        if (TextUtils.isEmpty(url)) {
            header.put(Utils.decode(new byte[]{}, new byte[]{}), defaultOrigin);
        } else {
            // Only the scheme and authority are kept, each followed by a fixed separator; path and
            // query are dropped.
            Uri uri = Uri.parse(url);
            StringBuilder originSb = new StringBuilder();
            originSb.append(uri.getScheme()).append(Utils.decode(new byte[]{}, new byte[]{})).append(uri.getAuthority());
            originSb.append(Utils.decode(new byte[]{}, new byte[]{}));
            header.put(Utils.decode(new byte[]{}, new byte[]{}), originSb.toString());
        }
        header.put(Utils.decode(new byte[]{}, new byte[]{}), getCookie());
        return header;
    }

    /**
     * Returns folderId when it is given. Otherwise it reads the first element of an array in node:
     * one flag yields a field of it, a second flag together with a field equal to a constant
     * yields a constant, and all other cases, errors included, yield "".
     */
    private static String extractValue(String folderId, JSONObject node) {
        try {
            if (!TextUtils.isEmpty(folderId)) {
                return folderId;
            }
            JSONArray vals = node.getJSONArray(Utils.decode(new byte[]{}, new byte[]{}));
            if (vals.length() == 0) {
                return "";
            }
            JSONObject first = vals.getJSONObject(0);
            if (first.getBoolean(Utils.decode(new byte[]{}, new byte[]{}))) {
                return first.getString(Utils.decode(new byte[]{}, new byte[]{}));
            } else if (first.getBoolean(Utils.decode(new byte[]{}, new byte[]{}))
                    && first.getString(Utils.decode(new byte[]{}, new byte[]{}))
                    .equals(Utils.decode(new byte[]{}, new byte[]{}))) {
                return Utils.decode(new byte[]{}, new byte[]{});
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Turns file info into a flat list of alternating names and ids for VodResponse.setUrl. It
     * returns an empty list for null data.
     */
    private List<String> parseResults(JSONObject data) throws JSONException {
        if (data == null) {
            return Collections.emptyList();
        }
        JSONArray files = data.getJSONArray(Utils.decode(new byte[]{}, new byte[]{}));
        String tag;
        JSONObject info;
        String matched;
        ArrayList<String> current = new ArrayList<>();
        // Tags are checked in filter order, so the result follows the filter, not the order of the
        // files.
        String[] aliasSplit = tagFilter.split(Utils.decode(new byte[]{}, new byte[]{}));
        for (int j = 0; j < aliasSplit.length; j++) {
            tag = aliasSplit[j];
            if (!tag.equals(Utils.decode(new byte[]{}, new byte[]{}))) {
                for (int k = 0; k < files.length(); k++) {
                    JSONObject item = files.getJSONObject(k);
                    try {
                        String mapKey = item.optString(Utils.decode(new byte[]{}, new byte[]{}), "");
                        // A file matches when its key equals the tag or when the tag equals the
                        // inner constant. A file that matches several tags is added once per tag.
                        if (mapKey.equals(tag) || tag.equals(Utils.decode(new byte[]{}, new byte[]{}))) {
                            // The alias lookup is lowercased; without an alias the raw key is
                            // used.
                            String alias = (String) aliasMap.get(mapKey.toLowerCase());
                            String fid = item.getJSONObject(Utils.decode(new byte[]{}, new byte[]{}))
                                    .getString(Utils.decode(new byte[]{36, 5, 77}, new byte[]{}));
                            current.add(TextUtils.isEmpty(alias) ? mapKey : alias);
                            current.add(fid);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        // When no tag matches, the first file is used, so non-empty data always yields at least
        // one pair.
        if (current.isEmpty() && files.length() > 0) {
            info = files.getJSONObject(0);
            matched = info.optString(Utils.decode(new byte[]{}, new byte[]{}), "");
            String remapped = (String) aliasMap.get(matched.toLowerCase());
            String targetId = info.getJSONObject(Utils.decode(new byte[]{}, new byte[]{}))
                    .getString(Utils.decode(new byte[]{}, new byte[]{}));
            if (TextUtils.isEmpty(remapped)) {
                remapped = matched;
            }
            current.add(remapped);
            current.add(targetId);
        }
        return current;
    }

    /**
     * Returns a file's info JSON, from urlCache when present, otherwise by signing and calling the
     * info endpoint. After a fresh fetch it also resolves and caches the playback address.
     */
    public final JSONObject fetchCachedJson(String folder, String itemId) {
        JSONObject info;
        try {
            requestLock.lock();
            SpiderDebug.log(Utils.decode(new byte[]{}, new byte[]{}) + itemId
                    + Utils.decode(new byte[]{}, new byte[]{}) + folder);
            String fileId = itemId.split(Utils.decode(new byte[]{}, new byte[]{}))[0];
            String cachedJson = urlCache.get(fileId + Utils.decode(new byte[]{}, new byte[]{}));
            // A cached entry is parsed and returned as is; a corrupt one throws, and the method
            // returns null.
            if (!TextUtils.isEmpty(cachedJson)) {
                SpiderDebug.log(Utils.decode(new byte[]{}, new byte[]{}) + cachedJson);
                return new JSONObject(cachedJson);
            }
            refreshToken(folder);
            String url = fetchWithToken(itemId, folder);
            if (TextUtils.isEmpty(url)) {
                Notify.show(appTitle + Utils.decode(new byte[]{}, new byte[]{}));
                return null;
            }
            JSONObject infoBody = new JSONObject();
            infoBody.put(Utils.decode(new byte[]{}, new byte[]{}), url);
            infoBody.put(Utils.decode(new byte[]{}, new byte[]{}), Utils.decode(new byte[]{}, new byte[]{}));
            infoBody.put(Utils.decode(new byte[]{}, new byte[]{}), Utils.decode(new byte[]{}, new byte[]{}));
            String infoStr = postRequest(Utils.decode(new byte[]{}, new byte[]{}), infoBody).getBody();
            SpiderDebug.log(Utils.decode(new byte[]{}, new byte[]{}) + infoStr);
            JSONObject infoJson = new JSONObject(infoStr == null ? "" : infoStr);
            if (infoJson.optInt(Utils.decode(new byte[]{}, new byte[]{}), 0) != 200) {
                Notify.show(appTitle + Utils.decode(new byte[]{}, new byte[]{}) + infoStr);
                return null;
            }
            // Info is cached before the link call, so a failing link call does not lose it.
            info = infoJson.getJSONObject(Utils.decode(new byte[]{}, new byte[]{}));
            urlCache.put(fileId + Utils.decode(new byte[]{}, new byte[]{}), info.toString());
            JSONObject linkBody = new JSONObject();
            linkBody.put(Utils.decode(new byte[]{}, new byte[]{}), new JSONArray().put(url));
            String linkStr = postRequest(Utils.decode(new byte[]{}, new byte[]{}), linkBody).getBody();
            SpiderDebug.log(Utils.decode(new byte[]{}, new byte[]{}) + linkStr);
            JSONObject linkJson = new JSONObject(linkStr == null ? "" : linkStr);
            // This block repeats resolveCached's redirect handling. Its result only fills the
            // cache and never changes the returned info.
            if (linkJson.optInt(Utils.decode(new byte[]{}, new byte[]{}), 0) == 200) {
                String redirect = linkJson.getJSONArray(Utils.decode(new byte[]{}, new byte[]{})).getJSONObject(0)
                        .getString(Utils.decode(new byte[]{}, new byte[]{}));
                if (!redirect.contains(Utils.decode(new byte[]{}, new byte[]{}))) {
                    int redirectIdx = 0;
                    while (redirectIdx < 2) {
                        String redirectResolved = HttpClient.redirect(redirect, buildHeaders(null));
                        if (TextUtils.isEmpty(redirectResolved)) break;
                        if (redirectResolved.contains(Utils.decode(new byte[]{}, new byte[]{}))) {
                            redirect = redirectResolved;
                            break;
                        }
                        redirectIdx++;
                        redirect = redirectResolved;
                    }
                }
                if (redirect.contains(Utils.decode(new byte[]{}, new byte[]{}))) {
                    Long.parseLong(new UrlQuerySanitizer(redirect).getValue(Utils.decode(new byte[]{}, new byte[]{})));
                    SpiderDebug.log(Utils.decode(new byte[]{}, new byte[]{}) + "0");
                }
                urlCache.put(fileId + Utils.decode(new byte[]{}, new byte[]{}), redirect);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            requestLock.unlock();
            Init.execute(new PendingTask(this, 3));
        }
        return info;
    }

    /**
     * Same as flushPending; both only drain the retry queue.
     */
    public static void drainPendingImpl(SessionManager self) {
        self.retryPending();
    }

    /**
     * Same steps as displayResultImmediate.
     */
    static void posterResultImpl(SessionManager self, String msg) {
        try {
            if (DialogHolder.dialog != null) {
                DialogHolder.dialog.dismiss();
            }
        } catch (Exception ignored) {}
        Init.execute(new PostRequestTask(msg, 0));
    }

    /**
     * The settings file name is localPrefix plus a fixed suffix inside the app cache directory.
     */
    public static File getCacheFile() {
        return FileUtil.getCacheFile(localPrefix + Utils.decode(new byte[]{}, new byte[]{}));
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }

    /**
     * Returns {200, fixed type string, stream of the current cookie}. getBytes uses the platform
     * charset, UTF-8 on Android.
     */
    public final Object[] serveConfig() {
        int statusCode = 200;
        String mimeType = Utils.decode(new byte[]{}, new byte[]{});
        ByteArrayInputStream stream = new ByteArrayInputStream(getCookie().getBytes());
        return new Object[] { statusCode, mimeType, stream };
    }

    /**
     * Answers a player request as a VodResponse string. params[0] and params[1] feed either a
     * proxy URL or parseResults(fetchCachedJson(params[0], params[1])), and every error becomes an
     * empty URL.
     */
    public final String playerContent(String flag, String[] params) {
        try {
            String target = params[0];
            // Targets with this prefix get an empty address at once, before any dialog is touched.
            if (target.startsWith(Utils.decode(new byte[]{}, new byte[]{}))) {
                VodResponse emptyResp = new VodResponse();
                emptyResp.setUrl("");
                return emptyResp.toString();
            }
            try {
                if (DialogHolder.dialog != null) {
                    DialogHolder.dialog.dismiss();
                }
            } catch (Exception ignored) {}
            // Flags containing the marker play through the local proxy with searchPageSize;
            // params[0] becomes the query and params[1] the source.
            if (flag.contains(Utils.decode(new byte[]{}, new byte[]{}))) {
                String proxyUrl = buildProxyUrl(searchPageSize, params[0], params[1]);
                VodResponse bridgeResp = new VodResponse();
                bridgeResp.setUrl(proxyUrl);
                bridgeResp.clearFormat();
                bridgeResp.setSubs(buildItems(params));
                bridgeResp.setHeaderMap(buildHeaders(null));
                return bridgeResp.toString();
            }
            // A null from fetchCachedJson gives an empty name/id list, not an exception.
            List<String> result = parseResults(fetchCachedJson(params[0], params[1]));
            VodResponse searchResp = new VodResponse();
            searchResp.setUrl(result);
            searchResp.clearFormat();
            searchResp.setSubs(buildItems(params));
            searchResp.setHeaderMap(buildHeaders(null));
            return searchResp.toString();
        } catch (Exception e) {
            e.printStackTrace();
            VodResponse fallback = new VodResponse();
            fallback.setUrl("");
            return fallback.toString();
        }
    }

    /**
     * Makes a proxied Subtitle for each entry of data that holds the separator. It splits the
     * entry into name, extension and id, so an entry with fewer than three parts throws
     * ArrayIndexOutOfBoundsException.
     */
    public static ArrayList buildItems(String[] data) {
        ArrayList subtitles = new ArrayList();
        for (int j = 0; j < data.length; j++) {
            if (data[j].contains(Utils.decode(new byte[]{}, new byte[]{}))) {
                String[] parts = data[j].split(Utils.decode(new byte[]{}, new byte[]{}));
                String name = parts[0];
                String ext = parts[1];
                StringBuilder originSb = new StringBuilder();
                // The proxy address is made of the proxy base, localPrefix, data[0] and the
                // subtitle id, joined by fixed separators. data[0] is used even when it is itself
                // a subtitle entry.
                originSb.append(Proxy.getUrl()).append(Utils.decode(new byte[]{}, new byte[]{}));
                originSb.append(localPrefix).append(Utils.decode(new byte[]{}, new byte[]{}));
                originSb.append(data[0]).append(Utils.decode(new byte[]{}, new byte[]{}));
                originSb.append(parts[2]);
                String proxied = originSb.toString();
                Subtitle subtitleItem = new Subtitle();
                subtitleItem.name(name);
                Subtitle namedItem = subtitleItem.selectFormat(ext);
                namedItem.url(proxied);
                subtitles.add(namedItem);
            }
        }
        return subtitles;
    }

    /**
     * Builds the address handed to the player for proxied playback and logs it. The page size sent
     * depends on fullPage and on the Init flags.
     */
    public final String buildProxyUrl(int pageSize, String query, String source) {
        int actualPageSize;

        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append(Proxy.getReflectionUrl());
        queryBuilder.append(Utils.decode(new byte[]{}, new byte[]{}));
        queryBuilder.append(localPrefix);
        StringAppender.append(new byte[]{}, new byte[]{}, queryBuilder, source);
        String encodedId = BuilderTail.appendDecoded(new byte[]{}, new byte[]{}, queryBuilder, query);

        // fullPage wins. Otherwise, with neither Init flag set, sizes above 32 are capped: 64
        // becomes 32, while 20 stays 20.
        if (fullPage) {
            actualPageSize = listPageSize;
        } else if (!Init.initialized && !Init.reachable && pageSize > 32) {
            actualPageSize = 32;
        } else {
            actualPageSize = pageSize;
        }

        // 1 << 17 is 131,072. This call to ProxyHandler receives the encoded id, the chosen page
        // size, an empty string and false as the other arguments.
        String directUrl = ProxyHandler.buildProxyUrl(encodedId, actualPageSize, "", 1 << 17, false);

        StringBuilder logSb = new StringBuilder();
        TextAppender.append(new byte[]{}, new byte[]{}, logSb, directUrl);

        return directUrl;
    }
}
