/*
 * Acts as a shared engine (reached through getInstance) that signs in to a cloud drive account,
 * turns a shared folder tree into a VodItem playlist, and resolves a chosen clip into a playable
 * URL. sync() creates and configures the LoginDialog client once and logs in when the stored
 * session cannot be reused. searchVideo() refreshes the share token through refreshToken, walks
 * the folders with collectSubResults, and packs each clip's ids and subtitles into playlist text,
 * which buildResultJson and buildSearchUrl later turn into a proxied URL. resolvePlayUrl and
 * lookupPlayUrl read from and write to the static resultCache, and resolvePlayUrl first goes
 * through fetchAndSearch and requestWithRetry. sessionToken and accessToken are shared state:
 * refreshToken or fetchAndSearch must run before the request builders that embed them.
 */
package com.github.ralmelia.parser.merge.session;

import android.net.UrlQuerySanitizer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LruCache;

import com.github.ralmelia.crawler.SpiderDebug;
import com.github.ralmelia.parser.merge.crypto.StringCipher;
import com.github.ralmelia.parser.merge.download.ProxyHandler;
import com.github.ralmelia.parser.merge.drive.AuthToken;
import com.github.ralmelia.parser.merge.drive.CloudFile;
import com.github.ralmelia.parser.merge.drive.DriveAccount;
import com.github.ralmelia.parser.merge.drive.DriveError;
import com.github.ralmelia.parser.merge.model.Subtitle;
import com.github.ralmelia.parser.merge.model.VodItem;
import com.github.ralmelia.parser.merge.model.VodResponse;
import com.github.ralmelia.parser.merge.text.BuilderTail;
import com.github.ralmelia.parser.merge.search.IoUtil;
import com.github.ralmelia.parser.merge.helper.Notify;
import com.github.ralmelia.parser.merge.search.PrefUtil;
import com.github.ralmelia.parser.merge.search.StringUtil2;
import com.github.ralmelia.spider.Init;
import com.github.ralmelia.spider.Proxy;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SearchEngine {
    /**
     * Fair lock held for the whole of resolvePlayUrl, so calls run one at a time in arrival order
     * and share resultCache without interleaving.
     */
    private final ReentrantLock fetchLock = new ReentrantLock(true);
    /**
     * Separate fair lock for lookupPlayUrl, so it never waits on a resolvePlayUrl call and the
     * reverse.
     */
    private final ReentrantLock queryLock = new ReentrantLock(true);
    /**
     * Compiled once in the static block; appendPage reads capture group 1 from it.
     */
    public static Pattern urlPattern;
    /**
     * Folder id chosen by fetchAndSearch, from a fresh listing or from driveConfig.getPdirFid(),
     * and sent in each requestWithRetry payload.
     */
    private String accessToken;
    /**
     * Written by refreshToken and searchVideo, and read by every request builder that calls
     * URLEncoder.encode on it; refreshToken sets it to "" when a refresh fails.
     */
    private String sessionToken;
    private boolean enabled;
    /**
     * Split by buildUrlVariants to choose which routes appear and in what order; the constructor
     * sets it and setRouteOrder replaces it.
     */
    private String routeOrder;
    /**
     * Used as the proxy thread count only when multiThread is true; setMaxConcurrency keeps it
     * within 0..256 unless a preference overrides it.
     */
    private int maxConcurrency;
    /**
     * Token that sync falls back to when driveConfig holds an empty captcha token.
     */
    private String fallbackKey;
    /**
     * Ids queued at the front by retryAddUrl; removeFailedUrls drops an id only after its request
     * succeeds, so failed ones wait for the next drain.
     */
    private final ArrayList<String> pendingUrls;
    private String userKey;
    private boolean multiThread;
    private String userId;
    /**
     * Loaded from the cache file in the constructor; save() persists it after sync changes
     * credentials, fetchAndSearch changes the folder id and time, or updateSource changes the
     * token.
     */
    DriveAccount driveConfig;
    /**
     * Thread count passed to buildSearchUrl by buildResultJson; it stays 0 until setThreadCount
     * runs.
     */
    private int threadCount;
    /**
     * Maps a clip name plus a fixed suffix to a resolved play URL, with at most 512 entries; the
     * field is static but each constructor call assigns a new cache.
     */
    private static LruCache<String, String> resultCache;
    LoginDialog client;
    /**
     * Maps route names to URL prefixes; the constructor adds three pairs and buildUrlVariants
     * reads them.
     */
    private final HashMap<String, String> prefixMap;
    /**
     * Maps a share/request token key from buildCacheKey to {token, expiry in epoch seconds}, with
     * at most 4096 entries.
     */
    private static LruCache<String, String[]> urlCache;
    /**
     * Reply type that makes resolveUrl return a field of the first reply entry directly.
     */
    public static final String DIRECT_TYPE;
    /**
     * Reply type that, with one matching field value, makes resolveUrl return a fixed string.
     */
    public static final String REDIRECT_TYPE;
    static {
        StringCipher.decode(new byte[]{}, new byte[]{});
        StringCipher.decode(new byte[]{}, new byte[]{});
        StringCipher.decode(new byte[]{}, new byte[]{});
        DIRECT_TYPE = StringCipher.decode(new byte[]{}, new byte[]{});
        REDIRECT_TYPE = StringCipher.decode(new byte[]{}, new byte[]{});
        StringCipher.decode(new byte[]{}, new byte[]{});
        StringCipher.decode(new byte[]{}, new byte[]{});
        StringCipher.decode(new byte[]{}, new byte[]{});
        StringCipher.decode(new byte[]{}, new byte[]{});
        // Compiled after the constant assignments above, so urlPattern is ready before any static
        // method such as appendPage runs.
        urlPattern = Pattern.compile(StringCipher.decode(new byte[]{}, new byte[]{}));
    }
    /**
     * Reads the saved account from getCacheFile() and sets up the caches, route prefixes and zero
     * thread settings; a later instance replaces the static caches that earlier instances use.
     */
    public SearchEngine() {
        this.driveConfig = DriveAccount.parse(IoUtil.readFile(getCacheFile()));
        this.resultCache = new LruCache(512);
        this.urlCache = new LruCache(4096);
        this.routeOrder = StringCipher.decode(new byte[]{}, new byte[]{});
        this.prefixMap = new HashMap();
        this.prefixMap.put(StringCipher.decode(new byte[]{}, new byte[]{}), StringCipher.decode(new byte[]{}, new byte[]{}));
        this.prefixMap.put(StringCipher.decode(new byte[]{}, new byte[]{}), StringCipher.decode(new byte[]{}, new byte[]{}));
        this.prefixMap.put(StringCipher.decode(new byte[]{}, new byte[]{}), StringCipher.decode(new byte[]{}, new byte[]{}));
        this.pendingUrls = new ArrayList();
        this.threadCount = 0;
        this.maxConcurrency = 0;
        this.multiThread = false;
    }
    /**
     * Returns the one instance held by InstanceHolder, so every caller shares the caches, tokens
     * and client.
     */
    public static SearchEngine getInstance() {
        return InstanceHolder.instance;
    }
    /**
     * Lists one page of a folder and sorts its entries: folders go to a local list, media files
     * get the folder name as a path prefix and go to sourceClips, and files with a subtitle
     * extension go to candidateClips. It then follows the next page token recursively, and only
     * after that walks each subfolder depth-first. Any exception prints a stack trace and ends the
     * walk of this folder, but entries already added stay in the lists.
     */
    private void collectResults(CloudFile folder, String shareToken, ArrayList sourceClips, ArrayList candidateClips, String anchor) {
        try {
            ArrayList subFolders = new ArrayList<>();
            String responseString = client.sendRequest(StringCipher.decode(new byte[]{}, new byte[]{}) + shareToken + StringCipher.decode(new byte[]{}, new byte[]{}) + folder.getId() + StringCipher.decode(new byte[]{}, new byte[]{}) + URLEncoder.encode(sessionToken) + StringCipher.decode(new byte[]{}, new byte[]{}) + URLEncoder.encode(anchor) + StringCipher.decode(new byte[]{}, new byte[]{}), StringCipher.decode(new byte[]{}, new byte[]{}), null, false);
            JSONObject responseObject = new JSONObject(responseString);
            for (CloudFile entry : new Gson().fromJson(responseObject.toString(), CloudFile.class).getFiles()) {
                // Entries whose kind label matches this string are treated as folders and are not
                // checked as media.
                if (entry.getKindLabel().equals(StringCipher.decode(new byte[]{}, new byte[]{}))) {
                    subFolders.add(entry);
                    continue;
                }
                // An entry whose lowercased category matches neither string is not media; it is
                // kept only as a subtitle candidate, and any other such file is skipped.
                if (!entry.getLowerCaseCategory().toLowerCase().equals(StringCipher.decode(new byte[]{}, new byte[]{})) && !entry.getLowerCaseCategory().toLowerCase().equals(StringCipher.decode(new byte[]{}, new byte[]{}))) {
                    if (StringUtil2.isSubtitle(entry.getBareExtension())) {
                        candidateClips.add(entry);
                    }
                    continue;
                }
                entry.setPathPrefix(folder.getName());
                sourceClips.add(entry);
            }
            // optString returns "" when the key is absent, so the recursion stops at the last
            // page.
            String pageToken = responseObject.optString(StringCipher.decode(new byte[]{}, new byte[]{}));
            if (!TextUtils.isEmpty(pageToken)) {
                // All pages of this folder are collected before any subfolder, so this folder's
                // clips come first in sourceClips.
                collectResults(folder, shareToken, sourceClips, candidateClips, pageToken);
            }
            for (CloudFile item : (ArrayList<CloudFile>) subFolders) {
                collectSubResults(item, shareToken, sourceClips, candidateClips);
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }
    /**
     * When urlPattern finds a match in responseText, builds rawUrl plus capture group 1 through
     * Builders.start and BuilderTail.finish; otherwise appends a fixed suffix to rawUrl.
     */
    public static String appendPage(String rawUrl, String responseText) {
        Matcher matcher = urlPattern.matcher(responseText);
        if (matcher.find()) {
            String matchedGroup = matcher.group(1);
            StringBuilder builder = Builders.start(rawUrl);
            return BuilderTail.finish(new byte[]{}, new byte[]{}, builder, matchedGroup);
        }
        return rawUrl.concat(StringCipher.decode(new byte[]{}, new byte[]{}));
    }
    /**
     * Picks the folder id to start from. A non-empty streamData that starts with the marker is
     * looked up as a folder name among the files in the reply, and "" comes back when no folder
     * matches. Any other non-empty streamData is returned as is. An empty streamData falls back to
     * the first entry of a reply array. Any exception yields "".
     */
    private static String resolveUrl(String streamData, JSONObject logReplyObject) {
        try {
            if (!TextUtils.isEmpty(streamData)) {
                if (streamData.startsWith(StringCipher.decode(new byte[]{}, new byte[]{}))) {
                    String responseRaw = logReplyObject.getJSONObject(StringCipher.decode(new byte[]{}, new byte[]{})).toString();
                    for (CloudFile archive : new Gson().fromJson(responseRaw, CloudFile.class).getFiles()) {
                        // substring(1) removes only the first character of streamData before the
                        // name comparison.
                        if (archive.getKindLabel().equals(StringCipher.decode(new byte[]{}, new byte[]{})) && archive.getName().equals(streamData.substring(1))) {
                            return archive.getId();
                        }
                    }
                    return "";
                }
                return streamData;
            }
            JSONArray replyArray = logReplyObject.getJSONArray(StringCipher.decode(new byte[]{}, new byte[]{}));
            // An empty reply array yields "", which collectSubResults then uses as the folder id.
            if (replyArray.length() == 0) {
                return "";
            }
            JSONObject firstEntry = replyArray.getJSONObject(0);
            String replyType = firstEntry.getString(StringCipher.decode(new byte[]{}, new byte[]{}));
            if (replyType.equals(DIRECT_TYPE)) {
                return firstEntry.getString(StringCipher.decode(new byte[]{}, new byte[]{}));
            }
            // A redirect entry gives the fixed string only when its lowercased field equals the
            // expected value; otherwise it yields "".
            if (replyType.equals(REDIRECT_TYPE) && firstEntry.getString(StringCipher.decode(new byte[]{}, new byte[]{})).toLowerCase().equals(StringCipher.decode(new byte[]{}, new byte[]{}))) {
                return StringCipher.decode(new byte[]{}, new byte[]{});
            }
            return "";
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return "";
        }
    }
    /**
     * Joins the share token and request token into one key, so each share/request pair keeps its
     * own entry in urlCache.
     */
    private static String buildCacheKey(String shareToken, String requestToken) {
        StringBuilder builder = new StringBuilder();
        PartAppender.append(new byte[]{}, new byte[]{}, builder, shareToken);
        return BuilderTail.finish(new byte[]{}, new byte[]{}, builder, requestToken);
    }
    /**
     * Hashes the string's bytes in the platform default charset and writes each byte as hex. A
     * value below 16 gets an extra string in front, because Integer.toHexString gives only one
     * digit for it (10 gives "a"). Returns "" if the digest fails.
     */
    public static String digestHex(String clipInput) {
        try {
            byte[] hashBytes = MessageDigest.getInstance(StringCipher.decode(new byte[]{}, new byte[]{})).digest(clipInput.getBytes());
            StringBuilder builder = new StringBuilder();
            for (byte hashByte : hashBytes) {
                // Masking turns the signed byte into 0..255; for example -1 becomes 255, which
                // prints as "ff".
                int value = hashByte & 0xff;
                if (value < 16) {
                    builder.append(StringCipher.decode(new byte[]{}, new byte[]{}));
                }
                builder.append(Integer.toHexString(value));
            }
            return builder.toString();
        } catch (Exception exception) {
            exception.printStackTrace();
            return "";
        }
    }
    /**
     * Names the file under IoUtil's cache directory that holds the saved account, and the
     * constructor parses it into driveConfig.
     */
    public static File getCacheFile() {
        return IoUtil.getCacheFile(StringCipher.decode(new byte[]{}, new byte[]{}));
    }
    /**
     * Builds the player JSON for one clip. If segment 0 starts with the marker, an empty URL comes
     * back. Otherwise the first marker found in contentId, checked in order, picks mode 0, 1 or 2
     * for buildSearchUrl, and the response gets that URL, the subtitles from buildProxyItems and
     * the client's headers. Fewer than three segments, or any other exception, gives a response
     * with an empty URL.
     */
    public final String buildResultJson(String contentId, String[] paramSegments) {
        try {
            if (paramSegments[0].startsWith(StringCipher.decode(new byte[]{}, new byte[]{}))) {
                VodResponse emptyResponse = new VodResponse();
                emptyResponse.setUrl("");
                return emptyResponse.toString();
            }
            String proxyUrl;
            if (contentId.contains(StringCipher.decode(new byte[]{}, new byte[]{}))) {
                proxyUrl = buildSearchUrl(paramSegments[0], paramSegments[1], paramSegments[2], this.threadCount, 0);
            }
            else if (contentId.contains(StringCipher.decode(new byte[]{}, new byte[]{}))) {
                proxyUrl = buildSearchUrl(paramSegments[0], paramSegments[1], paramSegments[2], this.threadCount, 1);
            }
            else {
                proxyUrl = buildSearchUrl(paramSegments[0], paramSegments[1], paramSegments[2], this.threadCount, 2);
            }
            VodResponse response = new VodResponse();
            response.setUrl(proxyUrl);
            response.clearFormat();
            response.setSubs(buildProxyItems(paramSegments));
            response.setHeaderMap(this.client.buildHeaders());
            return response.toString();
        }
        catch (Exception exception) {
            exception.printStackTrace();
            VodResponse response = new VodResponse();
            response.setUrl("");
            return response.toString();
        }
    }
    /**
     * Builds a reflection-proxy URL from the route path that mode picks, then the file id, share
     * id and share token, and wraps it with ProxyHandler.buildProxyUrl.
     */
    public final String buildSearchUrl(String shareId, String fileId, String shareToken, int threads, int mode) {
        String routePath = mode != 0
                ? mode != 1
                ? StringCipher.decode(new byte[]{}, new byte[]{})
                : StringCipher.decode(new byte[]{}, new byte[]{})
                : StringCipher.decode(new byte[]{}, new byte[]{});
        StringBuilder builder = new StringBuilder();
        builder.append(Proxy.getReflectionUrl());
        PartAppender.append(new byte[]{}, new byte[]{}, builder, routePath);
        PartAppender.append(new byte[]{}, new byte[]{}, builder, fileId);
        PartAppender.append(new byte[]{}, new byte[]{}, builder, shareId);
        String sourceUrl = BuilderTail.finish(new byte[]{}, new byte[]{}, builder, shareToken);
        // smaller chunks when many threads are used without the multi-thread mode
        int chunkSize;
        // Example: multiThread false and threads 64 gives 131072-byte chunks, while threads 2
        // gives 1048576-byte chunks; multiThread true always uses 1048576.
        if (!multiThread && threads > 2) {
            chunkSize = 131072;
        } else {
            chunkSize = 1048576;
        }
        String result;
        if (multiThread) {
            result = ProxyHandler.buildProxyUrl(sourceUrl, maxConcurrency, "", chunkSize, false);
        } else {
            // Without multi-thread mode, the thread count is capped at 32 only when both Init
            // flags are false. For example, 64 threads in that state become 32, while 64 threads
            // with Init.reachable true stay 64.
            result = ProxyHandler.buildProxyUrl(sourceUrl, !Init.initialized && !Init.reachable && threads > 32 ? 32 : threads, "", chunkSize, false);
        }
        StringBuilder logBuilder = new StringBuilder();
        DigestAppender.append(new byte[]{}, new byte[]{}, logBuilder, result);
        return result;
    }
    public final LoginDialog getClient() {
        return this.client;
    }
    /**
     * True only when the engine is enabled and the preference flag read here is false.
     */
    public final boolean isReady() {
        return this.enabled && !PrefUtil.getBoolean(StringCipher.decode(new byte[]{}, new byte[]{}));
    }
    /**
     * The first call creates and configures the client once. Its device id is the digest of the
     * username plus password saved at that moment, before this method overwrites them below. Later
     * calls only refresh the token and the login.
     */
    public final void sync() {
        if (this.client == null) {
            this.client = new LoginDialog(this);
            this.client.setSignParts(new String[]{});
            StringBuilder idBuilder = new StringBuilder();
            idBuilder.append(this.driveConfig.getUsername());
            idBuilder.append(this.driveConfig.getPassword());
            this.client.setDeviceId(digestHex(idBuilder.toString()));
            this.client.setClientId(StringCipher.decode(new byte[]{}, new byte[]{}));
            this.client.setAppSecret(StringCipher.decode(new byte[]{}, new byte[]{}));
            this.client.setChannel(StringCipher.decode(new byte[]{}, new byte[]{}));
            this.client.setSalt(StringCipher.decode(new byte[]{}, new byte[]{}));
            this.client.setAppVersion(StringCipher.decode(new byte[]{}, new byte[]{}));
            this.client.setCookie(StringCipher.decode(new byte[]{}, new byte[]{}));
            this.client.setListener(new LoginListener(this));
            this.client.setRetryCallback(new RetryCallback(this));
        }
        String captchaToken = this.driveConfig.getCaptchaToken();
        // A stored captcha token takes priority; fallbackKey is used only when the stored one is
        // empty. If neither is set, sync returns without logging in.
        if (captchaToken.isEmpty()) {
            captchaToken = this.fallbackKey;
        }
        if (TextUtils.isEmpty(captchaToken)) {
            return;
        }
        this.client.setToken(captchaToken);
        // a stored session is reused while the credentials are unchanged and it is still valid
        if (DigestAppender.matches(getSessionKey(), driveConfig.getCredentialHash())) {
            if (this.client.isValid()) {
                return;
            }
        }
        // Logging in needs a userId; without one, the method only writes a debug line and returns.
        if (TextUtils.isEmpty(this.userId)) {
            SpiderDebug.log(StringCipher.decode(new byte[]{}, new byte[]{}));
            return;
        }
        // The new credentials are saved before the login attempt, so they persist even if
        // loginWithAccount returns null.
        this.driveConfig.setUsername(this.userId);
        this.driveConfig.setPassword(this.userKey);
        this.driveConfig.save();
        AuthToken authToken = this.client.loginWithAccount(this.driveConfig.getUsername(), this.driveConfig.getPassword());
        if (authToken == null) {
            return;
        }
        this.client.setUserInfo(authToken);
    }
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    public final void setMultiThread(boolean multiThread) {
        this.multiThread = multiThread;
    }
    /**
     * Values outside 0..256 become 0, and then any non-negative preference value replaces the
     * result. For example, count 300 with a preference of "8" gives 8, and with "-1" gives 0. A
     * non-numeric preference makes parseInt throw.
     */
    public final void setThreadCount(int count) {
        this.threadCount = count;
        if (count < 0 || count > 256) {
            this.threadCount = 0;
        }
        int prefCount = Integer.parseInt(PrefUtil.getString(StringCipher.decode(new byte[]{}, new byte[]{}), StringCipher.decode(new byte[]{}, new byte[]{})));
        if (prefCount >= 0) {
            this.threadCount = prefCount;
        }
    }
    public final void setFallbackKey(String fallbackKey) {
        this.fallbackKey = fallbackKey;
    }
    public final void setUserKey(String userKey) {
        this.userKey = userKey;
    }
    public final void setUserId(String value) {
        this.userId = value;
    }
    /**
     * Applies the same range check and preference override as setThreadCount, but stores into
     * maxConcurrency from a separate preference key.
     */
    public final void setMaxConcurrency(int concurrency) {
        this.maxConcurrency = concurrency;
        if (concurrency < 0 || concurrency > 256) {
            this.maxConcurrency = 0;
        }
        int prefConcurrency = Integer.parseInt(PrefUtil.getString(StringCipher.decode(new byte[]{}, new byte[]{}), StringCipher.decode(new byte[]{}, new byte[]{})));
        if (prefConcurrency >= 0) {
            this.maxConcurrency = prefConcurrency;
        }
    }
    public final void setRouteOrder(String order) {
        this.routeOrder = order;
    }
    /**
     * Resolves a clip to a play URL while holding fetchLock. A cached URL without the marker is
     * returned as is. A cached URL with the marker is returned only while its expiry parameter is
     * more than 60 seconds away. Otherwise the clip is saved through fetchAndSearch, its link is
     * requested, and host, path and expiry are joined and cached. Every exit unlocks first and
     * then hands a DispatchTask to Init.execute.
     */
    public final String resolvePlayUrl(String clipName, String shareToken, String requestToken) {
        ReentrantLock lock = this.fetchLock;
        String result;
        Runnable task;
        lock.lock();
        try {
            lookup:
            {
                // An empty captcha token means no request can succeed, so the user is notified and
                // null is returned.
                if (TextUtils.isEmpty(this.driveConfig.getCaptchaToken())) {
                    Notify.show(StringCipher.decode(new byte[]{}, new byte[]{}));
                    result = null;
                    task = new DispatchTask(0, this);
                    break lookup;
                }
                SpiderDebug.log(StringCipher.decode(new byte[]{}, new byte[]{}) + clipName + StringCipher.decode(new byte[]{}, new byte[]{}) + shareToken + StringCipher.decode(new byte[]{}, new byte[]{}) + requestToken);
                result = resultCache.get(clipName + StringCipher.decode(new byte[]{}, new byte[]{}));
                if (!TextUtils.isEmpty(result)) {
                    if (!result.contains(StringCipher.decode(new byte[]{}, new byte[]{}))) {
                        task = new DispatchTask(0, this);
                        break lookup;
                    }
                    // Example: an expiry of 1000 with a current time of 950 leaves 50 seconds,
                    // which is not over 60, so the entry is evicted and fetched again. A missing
                    // parameter makes parseLong throw, and the catch returns null.
                    if (Long.parseLong(new UrlQuerySanitizer(result).getValue(StringCipher.decode(new byte[]{}, new byte[]{}))) - System.currentTimeMillis() / 1000L > 60L) {
                        SpiderDebug.log(StringCipher.decode(new byte[]{}, new byte[]{}).concat(result));
                        task = new DispatchTask(0, this);
                        break lookup;
                    }
                    resultCache.remove(clipName + StringCipher.decode(new byte[]{}, new byte[]{}));
                }
                String replyUrl = fetchAndSearch(clipName, shareToken, requestToken);
                // An empty result from fetchAndSearch notifies the user and returns "" instead of
                // null, which lets callers tell this case apart from an exception.
                if (TextUtils.isEmpty(replyUrl)) {
                    Notify.show(StringCipher.decode(new byte[]{}, new byte[]{}));
                    result = "";
                    task = new DispatchTask(0, this);
                    break lookup;
                }
                String distributeResponse = this.client.sendRequest(StringCipher.decode(new byte[]{}, new byte[]{}) + replyUrl, StringCipher.decode(new byte[]{}, new byte[]{}), null, false);
                SpiderDebug.log(StringCipher.decode(new byte[]{}, new byte[]{}) + distributeResponse);
                JSONObject distributeObject = new JSONObject(distributeResponse);
                String proxyHost = distributeObject.getJSONObject(StringCipher.decode(new byte[]{}, new byte[]{})).getJSONObject(StringCipher.decode(new byte[]{}, new byte[]{})).getString(StringCipher.decode(new byte[]{}, new byte[]{}));
                String encodedPath = distributeObject.getJSONObject(StringCipher.decode(new byte[]{}, new byte[]{})).getJSONObject(StringCipher.decode(new byte[]{}, new byte[]{})).getString(StringCipher.decode(new byte[]{}, new byte[]{}));
                String expirySeconds = distributeObject.getString(StringCipher.decode(new byte[]{}, new byte[]{}));
                result = proxyHost + StringCipher.decode(new byte[]{}, new byte[]{}) + encodedPath + StringCipher.decode(new byte[]{}, new byte[]{}) + expirySeconds;
                // Cached under the same key that the lookup above uses, so the next call for this
                // clip can skip the fetch until the expiry nears.
                resultCache.put(clipName + StringCipher.decode(new byte[]{}, new byte[]{}), result);
                task = new DispatchTask(0, this);
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
            result = null;
            task = new DispatchTask(0, this);
        }
        catch (Throwable throwable) {
            lock.unlock();
            Init.execute(new DispatchTask(0, this));
            throw throwable;
        }
        // Unlocks before handing the task to Init.execute, so the dispatched task runs without
        // holding fetchLock.
        lock.unlock();
        Init.execute(task);
        return result;
    }
    /**
     * Concatenates userId and userKey before hashing; a null field becomes the text "null" in the
     * concatenation.
     */
    public final String getSessionKey() {
        return StringUtil2.hash(this.userId + this.userKey);
    }
    /**
     * Follows the same cache and expiry rules as resolvePlayUrl, but holds queryLock, dispatches
     * no task and requests the link straight from the share without saving the clip. Any exception
     * returns null, and the finally block unlocks on every path, including the early returns.
     */
    public final String lookupPlayUrl(String clipName, String shareToken, String requestToken) {
        String result;
        this.queryLock.lock();
        try {
            if (TextUtils.isEmpty(this.driveConfig.getCaptchaToken())) {
                Notify.show(StringCipher.decode(new byte[]{}, new byte[]{}));
                return null;
            }
            SpiderDebug.log(StringCipher.decode(new byte[]{}, new byte[]{}) + clipName + StringCipher.decode(new byte[]{}, new byte[]{}) + shareToken + StringCipher.decode(new byte[]{}, new byte[]{}) + requestToken);
            String cacheEntry = resultCache.get(clipName + StringCipher.decode(new byte[]{}, new byte[]{}));
            if (!TextUtils.isEmpty(cacheEntry)) {
                if (!cacheEntry.contains(StringCipher.decode(new byte[]{}, new byte[]{}))) {
                    return cacheEntry;
                }
                if (Long.parseLong(new UrlQuerySanitizer(cacheEntry).getValue(StringCipher.decode(new byte[]{}, new byte[]{}))) - System.currentTimeMillis() / 1000L > 60L) {
                    SpiderDebug.log(StringCipher.decode(new byte[]{}, new byte[]{}).concat(cacheEntry));
                    return cacheEntry;
                }
                resultCache.remove(clipName + StringCipher.decode(new byte[]{}, new byte[]{}));
            }
            // Runs before the request is built, because the URL embeds sessionToken.
            refreshToken(shareToken, requestToken);
            String payloadResponse = this.client.sendRequest(StringCipher.decode(new byte[]{}, new byte[]{}) + URLEncoder.encode(this.sessionToken) + StringCipher.decode(new byte[]{}, new byte[]{}) + clipName + StringCipher.decode(new byte[]{}, new byte[]{}) + shareToken + StringCipher.decode(new byte[]{}, new byte[]{}) + requestToken, StringCipher.decode(new byte[]{}, new byte[]{}), null, false);
            JSONObject payloadDataObject = new JSONObject(payloadResponse).getJSONObject(StringCipher.decode(new byte[]{}, new byte[]{}));
            String conversionValue = payloadDataObject.getJSONObject(StringCipher.decode(new byte[]{}, new byte[]{})).getJSONObject(StringCipher.decode(new byte[]{}, new byte[]{})).getString(StringCipher.decode(new byte[]{}, new byte[]{}));
            String pathValue = payloadDataObject.getJSONObject(StringCipher.decode(new byte[]{}, new byte[]{})).getJSONObject(StringCipher.decode(new byte[]{}, new byte[]{})).getString(StringCipher.decode(new byte[]{}, new byte[]{}));
            String expiryString = payloadDataObject.getString(StringCipher.decode(new byte[]{}, new byte[]{}));
            result = conversionValue + StringCipher.decode(new byte[]{}, new byte[]{}) + pathValue + StringCipher.decode(new byte[]{}, new byte[]{}) + expiryString;
            resultCache.put(clipName + StringCipher.decode(new byte[]{}, new byte[]{}), result);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
        finally {
            queryLock.unlock();
        }
        return result;
    }
    public final String getUserKey() {
        return this.userKey;
    }
    public final String getUserId() {
        return this.userId;
    }
    public final DriveAccount getDriveConfig() {
        return this.driveConfig;
    }
    /**
     * Public static entry point that sends the queued pendingUrls requests at once.
     */
    public static void refreshNow(SearchEngine engine) {
        engine.removeFailedUrls();
    }
    /**
     * Turns each segment that contains the marker into a Subtitle. The segment is split into name,
     * extension and file id, and its URL is built from Proxy.getUrl(), segments[0], that id and
     * segments[2]. Segments without the marker are skipped, and a marked segment with fewer than
     * three parts throws.
     */
    public static ArrayList buildProxyItems(String[] segments) {
        ArrayList transformedList = new ArrayList<>();
        for (String segment : segments) {
            if (segment.contains(StringCipher.decode(new byte[]{}, new byte[]{}))) {
                String[] segmentParts = segment.split(StringCipher.decode(new byte[]{}, new byte[]{}));
                String trackName = segmentParts[0];
                String extensionName = segmentParts[1];
                String urlValue = Proxy.getUrl() + StringCipher.decode(new byte[]{}, new byte[]{}) + segments[0] + StringCipher.decode(new byte[]{}, new byte[]{}) + segmentParts[2] + StringCipher.decode(new byte[]{}, new byte[]{}) + segments[2];
                Subtitle subtitleView = new Subtitle();
                subtitleView.setName(trackName);
                Subtitle selected = subtitleView.selectFormat(extensionName);
                selected.setUrl(urlValue);
                transformedList.add(selected);
            }
        }
        return transformedList;
    }
    /**
     * Reads three tokens from the map, requests the file info with sessionToken, follows the
     * nested address, and returns {200, a content type string, a stream over the body after
     * StringUtil2.decodeBytes}. Any failure propagates unchecked through sneakyThrow.
     */
    public final Object[] fetchPlayInfo(Map<String, String> paramMap) {
        try {
            String shareToken = paramMap.get(StringCipher.decode(new byte[]{}, new byte[]{}));
            String contentToken = paramMap.get(StringCipher.decode(new byte[]{}, new byte[]{}));
            String requestToken = paramMap.get(StringCipher.decode(new byte[]{}, new byte[]{}));
            StringBuilder builder = new StringBuilder();
            builder.append(StringCipher.decode(new byte[]{}, new byte[]{}));
            builder.append(URLEncoder.encode(this.sessionToken));
            PartAppender.append(new byte[]{}, new byte[]{}, builder, shareToken);
            PartAppender.append(new byte[]{}, new byte[]{}, builder, contentToken);
            String info = client.sendRequest(BuilderTail.finish(new byte[]{}, new byte[]{}, builder, requestToken), StringCipher.decode(new byte[]{}, new byte[]{}), null, false);
            SpiderDebug.log(StringCipher.decode(new byte[]{}, new byte[]{}) + info);
            String address = new JSONObject(info).getJSONObject(StringCipher.decode(new byte[]{}, new byte[]{})).getJSONObject(StringCipher.decode(new byte[]{}, new byte[]{})).getJSONObject(StringCipher.decode(new byte[]{}, new byte[]{})).getString(StringCipher.decode(new byte[]{}, new byte[]{}));
            byte[] videoContent = StringUtil2.decodeBytes(this.client.sendRequest(address, StringCipher.decode(new byte[]{}, new byte[]{}), null, false).getBytes());
            return new Object[]{200, StringCipher.decode(new byte[]{}, new byte[]{}), new ByteArrayInputStream(videoContent)};
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }
    /**
     * Lists one URL per route in routeOrder. The first known name uses routePrefix, which
     * Init.initialized decides ahead of Init.reachable. The second known name uses its prefixMap
     * entry. Any other name adds the default prefixMap entry once, so an order with two unknown
     * names yields one default URL.
     */
    public final ArrayList buildUrlVariants(String contentId) {
        ArrayList urlList = new ArrayList<>();
        String routePrefix = StringCipher.decode(new byte[]{}, new byte[]{});
        if (Init.initialized) {
            routePrefix = StringCipher.decode(new byte[]{}, new byte[]{});
        }
        else if (Init.reachable) {
            routePrefix = StringCipher.decode(new byte[]{}, new byte[]{});
        }
        String[] segments = this.routeOrder.split(StringCipher.decode(new byte[]{}, new byte[]{}));
        boolean addedDefault = false;
        for (int splitIndex = 0; splitIndex < segments.length; splitIndex++) {
            StringBuilder builder;
            if (segments[splitIndex].equals(StringCipher.decode(new byte[]{}, new byte[]{}))) {
                builder = Builders.start(routePrefix);
            } else {
                boolean hasRouteKey = segments[splitIndex].equals(StringCipher.decode(new byte[]{}, new byte[]{}));
                if (!hasRouteKey) {
                    // the default route is added only once
                    if (!addedDefault) {
                        urlList.add(prefixMap.get(StringCipher.decode(new byte[]{}, new byte[]{})) + contentId);
                        addedDefault = true;
                    }
                    continue;
                }
                builder = new StringBuilder();
                builder.append(prefixMap.get(segments[splitIndex]));
            }
            urlList.add(builder.append(contentId).toString());
        }
        return urlList;
    }
    /**
     * Builds the VodItem for a share. It returns an empty item when no user id or saved username
     * exists, and null on any exception. After refreshing the token and listing the share, it
     * resolves the start folder, collects clips and subtitles, sets StringUtil2's grouping flags,
     * sorts the clips, and repeats one episode list once for each route variant.
     */
    public final VodItem searchVideo(String pageId, String shareToken, String selector, String requestToken) {
        try {
            if (TextUtils.isEmpty(this.userId) && TextUtils.isEmpty(this.driveConfig.getUsername())) {
                return new VodItem();
            }
            refreshToken(shareToken, requestToken);
            String response = this.client.sendRequest(StringCipher.decode(new byte[]{}, new byte[]{}) + shareToken + StringCipher.decode(new byte[]{}, new byte[]{}) + requestToken + StringCipher.decode(new byte[]{}, new byte[]{}) + URLEncoder.encode(this.sessionToken) + StringCipher.decode(new byte[]{}, new byte[]{}), StringCipher.decode(new byte[]{}, new byte[]{}), null, false);
            JSONObject jsonResponse = new JSONObject(response);
            ArrayList sourceList = new ArrayList<>();
            ArrayList subtitles = new ArrayList<>();
            collectSubResults(new CloudFile(resolveUrl(selector, jsonResponse)), shareToken, sourceList, subtitles);
            HashMap<String, Integer> resultMap = new HashMap<>();
            Iterator iterator = sourceList.iterator();
            int clipCount = 0;
            while (iterator.hasNext()) {
                CloudFile clip = (CloudFile) iterator.next();
                Matcher matcher = StringUtil2.namePattern.matcher(clip.getName());
                if (matcher.find()) {
                    Integer count = resultMap.get(matcher.group(1));
                    if (count == null) {
                        count = 0;
                    }
                    resultMap.put(matcher.group(1), count + 1);
                }
                clipCount++;
            }
            // only name groups with more than four entries count
            for (String key : new ArrayList<>(resultMap.keySet())) {
                if (resultMap.get(key) <= 4) {
                    resultMap.remove(key);
                }
            }
            if (resultMap.size() > 1) {
                StringUtil2.singleGroup = false;
            } else {
                StringUtil2.singleGroup = true;
            }
            // smallList counts every collected clip, including ones that namePattern did not
            // match; up to 10 clips counts as small.
            if (clipCount > 10) {
                StringUtil2.smallList = false;
            } else {
                StringUtil2.smallList = true;
            }
            // Sorting a raw list relies on CloudFile's own natural ordering, so the episode order
            // follows that ordering rather than the folder walk order.
            Collections.sort(sourceList);
            ArrayList variantList = buildUrlVariants("");
            ArrayList itemList = new ArrayList<>();
            ArrayList playList = new ArrayList<>();
            for (CloudFile clip : (ArrayList<CloudFile>) sourceList) {
                // Each entry holds the clip summary, a separator, the share token, file id and
                // request token joined by "+", and then the subtitle suffix built for that clip.
                itemList.add(clip.summary() + StringCipher.decode(new byte[]{}, new byte[]{}) + shareToken + "+" + clip.getId() + "+" + requestToken
                        + buildSubtitleList(clip.getName(), subtitles));
            }
            // playList gets one copy of the full episode list for each variant, so a route list
            // that splits into no entries leaves the play URL empty.
            for (int pageIndex = 0; pageIndex < variantList.size(); pageIndex++) {
                playList.add(TextUtils.join(StringCipher.decode(new byte[]{}, new byte[]{}), itemList));
            }
            VodItem vodItem = new VodItem();
            vodItem.setId(pageId);
            vodItem.setContent(pageId);
            vodItem.setPic("");
            vodItem.setName(jsonResponse.getString(StringCipher.decode(new byte[]{}, new byte[]{})));
            vodItem.setPlayUrl(TextUtils.join(StringCipher.decode(new byte[]{}, new byte[]{}), playList));
            vodItem.setPlayFrom(TextUtils.join(StringCipher.decode(new byte[]{}, new byte[]{}), variantList));
            vodItem.setTypeName(StringCipher.decode(new byte[]{}, new byte[]{}));
            // sessionToken is replaced from the reply only when at least one route exists, so an
            // empty variant list keeps the earlier token.
            if (!playList.isEmpty()) {
                this.sessionToken = jsonResponse.getString(StringCipher.decode(new byte[]{}, new byte[]{}));
            }
            return vodItem;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
    /**
     * Reuses the cached token while its stored expiry is later than now in epoch seconds.
     * Otherwise it requests a new token and caches it for 3600 seconds only when it is non-empty.
     * Any exception clears sessionToken to "" after printing the stack trace.
     */
    private void refreshToken(String shareToken, String requestToken) {
        try {
            String cacheKey = buildCacheKey(shareToken, requestToken);
            String[] cachedEntry = urlCache.get(cacheKey);
            if (cachedEntry != null && Long.parseLong(cachedEntry[1]) > System.currentTimeMillis() / 1000L) {
                sessionToken = cachedEntry[0];
                return;
            }
            HashMap requestMap = new HashMap<>();
            requestMap.put(StringCipher.decode(new byte[]{}, new byte[]{}), StringCipher.decode(new byte[]{}, new byte[]{}) + shareToken + StringCipher.decode(new byte[]{}, new byte[]{}) + requestToken + StringCipher.decode(new byte[]{}, new byte[]{}));
            if (!requestMap.isEmpty()) {
                String responsePayload = client.sendRequest((String) requestMap.get(StringCipher.decode(new byte[]{}, new byte[]{})), StringCipher.decode(new byte[]{}, new byte[]{}), null, false);
                // The reply value is assigned even when it is empty, so a token from an earlier
                // share is not carried into the next request.
                String tokenValue = sessionToken = new JSONObject(responsePayload).optString(StringCipher.decode(new byte[]{}, new byte[]{}), "");
                // a token is kept for one hour
                if (!TextUtils.isEmpty(tokenValue)) urlCache.put(cacheKey, new String[]{tokenValue, String.valueOf(System.currentTimeMillis() / 1000L + 3600L)});
            }
        } catch (Exception error) {
            sessionToken = "";
            error.printStackTrace();
        }
    }
    /**
     * Iterates over a copy of pendingUrls, so removing items during the loop cannot throw
     * ConcurrentModificationException. Each id gets one request with mode 2, and only a reply
     * without an error removes it; exceptions are swallowed, so the id stays queued.
     */
    private void removeFailedUrls() {
        for (String failedUrl : new ArrayList<>(this.pendingUrls)) {
            boolean sent = false;
            try {
                SpiderDebug.log(StringCipher.decode(new byte[]{}, new byte[]{}) + failedUrl);
                JSONObject payload = new JSONObject();
                payload.put(StringCipher.decode(new byte[]{}, new byte[]{}), 2);
                payload.put(StringCipher.decode(new byte[]{}, new byte[]{}), new JSONArray().put(failedUrl));
                payload.put(StringCipher.decode(new byte[]{}, new byte[]{}), new JSONArray());
                if (!DriveError.parse(client.sendRequest(StringCipher.decode(new byte[]{}, new byte[]{}) + failedUrl + StringCipher.decode(new byte[]{}, new byte[]{}), StringCipher.decode(new byte[]{}, new byte[]{}), payload.toString(), false)).hasError()) {
                    sent = true;
                }
            } catch (Exception loopError) {
            }
            if (sent) {
                this.pendingUrls.remove(failedUrl);
            }
        }
    }
    /**
     * Keeps subtitles whose base name contains the clip's base name, or the reverse, ignoring
     * case. When nothing matches, every subtitle is attached. For example, clip "Ep01.mkv" and
     * subtitle "ep01.srt" both become "ep01" and match. An empty subtitle list gives "".
     */
    private static String buildSubtitleList(String query, ArrayList subtitles) {
        ArrayList matches = new ArrayList<>();
        String cleanedQuery = StringUtil2.removeExt(query).toLowerCase();
        for (CloudFile item : (ArrayList<CloudFile>) subtitles) {
            String cleanedItemName = StringUtil2.removeExt(item.getName()).toLowerCase();
            if (!cleanedQuery.contains(cleanedItemName) && !cleanedItemName.contains(cleanedQuery)) {
                continue;
            }
            matches.add(item);
        }
        if (matches.isEmpty()) {
            matches.addAll(subtitles);
        }
        StringBuilder summaryBuilder = new StringBuilder();
        for (CloudFile item : (ArrayList<CloudFile>) matches) {
            summaryBuilder.append(StringCipher.decode(new byte[]{}, new byte[]{}));
            summaryBuilder.append(StringUtil2.removeExt(item.getName()));
            summaryBuilder.append(StringCipher.decode(new byte[]{}, new byte[]{}));
            summaryBuilder.append(item.getBareExtension());
            summaryBuilder.append(StringCipher.decode(new byte[]{}, new byte[]{}));
            summaryBuilder.append(item.getId());
        }
        return summaryBuilder.toString();
    }
    /**
     * Saves a clip by posting accessToken, the share token, sessionToken and the clip id, and
     * returns one field from the reply. If the status field is wrong, it retries once, running
     * refreshToken again, and throws after the second failure. An empty clipName throws at once.
     * Checked exceptions escape unchecked through sneakyThrow.
     */
    private String requestWithRetry(String clipName, String shareToken, String requestToken, boolean retried) {
        try {
            if (TextUtils.isEmpty(clipName)) {
                throw new Exception();
            }
            refreshToken(shareToken, requestToken);
            SpiderDebug.log(StringCipher.decode(new byte[]{}, new byte[]{}) + clipName);
            JSONObject payloadObject = new JSONObject();
            payloadObject.put(StringCipher.decode(new byte[]{}, new byte[]{}), this.accessToken);
            payloadObject.put(StringCipher.decode(new byte[]{}, new byte[]{}), shareToken);
            payloadObject.put(StringCipher.decode(new byte[]{}, new byte[]{}), this.sessionToken);
            payloadObject.put(StringCipher.decode(new byte[]{}, new byte[]{}), new JSONArray());
            payloadObject.put(StringCipher.decode(new byte[]{}, new byte[]{}), new JSONArray().put(clipName));
            payloadObject.put(StringCipher.decode(new byte[]{}, new byte[]{}), false);
            String responseString = this.client.sendRequest(StringCipher.decode(new byte[]{}, new byte[]{}), StringCipher.decode(new byte[]{}, new byte[]{}), payloadObject.toString(), false);
            JSONObject responseObject = new JSONObject(responseString);
            if (!responseObject.getString(StringCipher.decode(new byte[]{}, new byte[]{})).equals(StringCipher.decode(new byte[]{}, new byte[]{}))) {
                // one retry, then give up
                if (retried) {
                    throw new Exception();
                }
                return requestWithRetry(clipName, shareToken, requestToken, true);
            }
            return responseObject.getString(StringCipher.decode(new byte[]{}, new byte[]{}));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }
    /**
     * Picks the target folder id, then saves the clip through requestWithRetry. A non-empty result
     * starts an ActionTask with that result and then sleeps one second before returning it.
     */
    private String fetchAndSearch(String clipName, String shareToken, String requestToken) {
        try {
            // the folder id is looked up again after 30 minutes
            if (System.currentTimeMillis() / 1000L - driveConfig.getExpiresAt() >= 1800L) {
                SpiderDebug.log(StringCipher.decode(new byte[]{}, new byte[]{}));
                String listResponse = client.sendRequest(StringCipher.decode(new byte[]{}, new byte[]{}) + URLEncoder.encode(StringCipher.decode(new byte[]{}, new byte[]{})), StringCipher.decode(new byte[]{}, new byte[]{}), null, false);
                String fileList = new JSONObject(listResponse).getJSONObject(StringCipher.decode(new byte[]{}, new byte[]{})).toString();
                for (CloudFile cloudFile : new Gson().fromJson(fileList, CloudFile.class).getFiles()) {
                    // The first entry with the folder kind label wins; if none matches,
                    // accessToken keeps its previous value and that value is saved with a new
                    // time.
                    if (cloudFile.getKindLabel().equals(StringCipher.decode(new byte[]{}, new byte[]{}))) {
                        accessToken = cloudFile.getId();
                        break;
                    }
                }
                driveConfig.setPdirFid(accessToken);
                driveConfig.setExpiresAt(System.currentTimeMillis() / 1000L);
                driveConfig.save();
            } else {
                SpiderDebug.log(StringCipher.decode(new byte[]{}, new byte[]{}));
                // Between refreshes, the in-memory id wins, and the saved one is used only while
                // accessToken is still empty.
                if (TextUtils.isEmpty(accessToken)) {
                    accessToken = driveConfig.getPdirFid();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        String payloadJson = requestWithRetry(clipName, shareToken, requestToken, false);
        if (!TextUtils.isEmpty(payloadJson)) {
            Init.execute(new ActionTask(this, payloadJson, 1));
            SystemClock.sleep(1000L);
        }
        return payloadJson;
    }
    /**
     * Blocks the caller for about seven seconds in total: it waits 3 s, queues the id at the
     * front, waits 4 s more, and then drains the queue.
     */
    public static void retryAddUrl(SearchEngine engine, String urlValue) {
        SystemClock.sleep(3000L);
        engine.pendingUrls.add(0, urlValue);
        SystemClock.sleep(4000L);
        engine.removeFailedUrls();
    }
    /**
     * Refreshes the session with the stored refresh token. If the reply has no refresh token, it
     * falls back to a full login with the saved account. A null login returns null and leaves the
     * client's user info unchanged.
     */
    public static AuthToken loadSession(SearchEngine engine) throws JSONException {
        LoginDialog client = engine.client;
        AuthToken initialToken = client.fetchInfo(client.getUserInfo().getRefreshToken());
        if (TextUtils.isEmpty(initialToken.getRefreshToken())) {
            initialToken = engine.client.loginWithAccount(engine.driveConfig.getUsername(), engine.driveConfig.getPassword());
            if (initialToken == null) {
                return initialToken;
            }
        }
        engine.client.setUserInfo(initialToken);
        return initialToken;
    }
    /**
     * Puts the token into the live client and persists it in driveConfig, so later sync and
     * resolvePlayUrl calls read it from the saved config.
     */
    public static void updateSource(SearchEngine engine, String tokenValue) {
        engine.client.setToken(tokenValue);
        engine.driveConfig.setCaptchaToken(tokenValue);
        engine.driveConfig.save();
    }
    /**
     * Starts a folder walk from the first page by passing an empty page token.
     */
    private void collectSubResults(CloudFile folder, String shareToken, ArrayList sourceClips, ArrayList candidateClips) {
        collectResults(folder, shareToken, sourceClips, candidateClips, "");
    }
    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
