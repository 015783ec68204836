/*
 * Signs a user in to a remote media service, turns listings into playable entries and answers a
 * local proxy's requests for stream links, playlists and segments. The constructor loads the saved
 * account and fills lookup tables, and the public play methods build a VodResponse that points the
 * player at local proxy URLs. When the proxy later calls back into the serve methods, they check
 * the LruCaches and the entries and extraParams maps under `lock`. Links that expire within a
 * minute are rebuilt through getToken, getSignedToken, fetchToken or buildPlayUrls. Every request
 * helper retries short bodies. On known error markers the helpers run a recovery step (dispatch,
 * checkAccount, authenticate, refreshCache, applyParams or loadConfig) and then try once more. The
 * shared `expireAt` offset, written by each link fetch, decides when every cached link counts as
 * stale.
 */
package com.github.ralmelia.parser.merge.session;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.github.ralmelia.crawler.SpiderDebug;
import com.github.ralmelia.parser.merge.Strings;
import com.github.ralmelia.parser.merge.Strings.ByteStrings;
import com.github.ralmelia.parser.merge.crypto.Signer;
import com.github.ralmelia.parser.merge.crypto.StringCipher;
import com.github.ralmelia.parser.merge.model.Account;
import com.github.ralmelia.parser.merge.model.ApiResponse;
import com.github.ralmelia.parser.merge.model.ApiResult;
import com.github.ralmelia.parser.merge.model.AuthToken;
import com.github.ralmelia.parser.merge.model.Config;
import com.github.ralmelia.parser.merge.model.ConfigResult;
import com.github.ralmelia.parser.merge.model.Episode;
import com.github.ralmelia.parser.merge.model.Params;
import com.github.ralmelia.parser.merge.model.PlayInfo;
import com.github.ralmelia.parser.merge.model.PlayResponse;
import com.github.ralmelia.parser.merge.model.ResultResponse;
import com.github.ralmelia.parser.merge.model.SiteItem;
import com.github.ralmelia.parser.merge.model.Subtitle;
import com.github.ralmelia.parser.merge.model.TokenResponse;
import com.github.ralmelia.parser.merge.model.VodItem;
import com.github.ralmelia.parser.merge.model.VodResponse;
import com.github.ralmelia.parser.merge.download.ProxyHandler;
import com.github.ralmelia.parser.merge.search.ImageUtil;
import com.github.ralmelia.parser.merge.search.IoUtil;
import com.github.ralmelia.parser.merge.search.Messenger;
import com.github.ralmelia.parser.merge.search.PrefUtil;
import com.github.ralmelia.parser.merge.search.StringUtil2;
import com.github.ralmelia.parser.merge.search.UrlResolver;
import com.github.ralmelia.parser.merge.text.ClassCast;
import com.github.ralmelia.parser.merge.text.TextTools;
import com.github.ralmelia.parser.merge.tls.HttpClient;
import com.github.ralmelia.parser.merge.tls.HttpResult;
import com.github.ralmelia.parser.merge.util.BuilderText;
import com.github.ralmelia.parser.merge.util.Encoding;
import com.github.ralmelia.parser.merge.util.Tools;
import com.github.ralmelia.spider.Init;
import com.github.ralmelia.spider.Proxy;
import com.github.ralmelia.spider.merge.TextCodec;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;

import okhttp3.OkHttpClient;

/**
 * Instance state belongs to the object returned by getInstance, but the three caches, the dialog,
 * the tokens, baseUrl and playLines are static. Anything those fields hold is therefore shared by
 * every instance and is reset each time a constructor runs.
 */
public final class DialogHolder {

    /**
     * Together with lastRequestTime, this field lets serveWaiting skip a repeated request for the
     * same url made within three seconds.
     */
    private String lastUrl = "";
    /**
     * Seconds since the epoch at which serveWaiting last started a background task.
     */
    private long lastRequestTime = 0;
    private AlertDialog inputDialog;
    /**
     * Several static helpers dismiss this dialog before running their task, and they swallow any
     * exception the dismissal throws.
     */
    public static AlertDialog dialog;
    public static CountDownTimer timer;
    
    /**
     * Holds the Config that refreshCache last loaded, together with the key it was loaded for.
     * Access goes through settingsLock, and the object is replaced wholesale on each successful
     * load.
     */
    private Config settings;
    /**
     * The account is read from getAccountFile in the constructor and replaced by a blank Account
     * if that read fails, so the rest of the class can dereference it without a null check.
     */
    public Account client;
    /**
     * The base that fetchAndStore prepends to its path. setPlayUrl keeps the value already stored
     * in the account config whenever there is one.
     */
    public String playUrl;
    // Offset in seconds between a link's expiry parameter and the local clock.
    private long expireAt;
    /**
     * Used by loadConfig as the fallback source address when the user's own source URL is empty.
     */
    private static String baseUrl;
    /**
     * The count handed to the proxy builders. It defaults to 32, and parsePage forces it back to
     * 32 when it falls outside 0..256. buildProxyUrl further caps it at 64 when neither Init flag
     * is set.
     */
    private int page;
    /**
     * Newest entries are inserted at index 0. removeInvalidUrls drops any entry the server reports
     * with status 404.
     */
    private final ArrayList history;
    /**
     * Maps a post-data key to a map from segment index (as a string) to the absolute segment URL.
     * buildProxyPlaylist writes it, and serveProxy reads it under `lock`.
     */
    private final HashMap entries;
    /**
     * Created by startPolling for LoadTask and stopped by cancelTasks through shutdownNow.
     */
    private ScheduledExecutorService scheduler;
    /**
     * A fixed lookup table. pickSite maps a requested key through it before comparing the key with
     * item keys.
     */
    private final HashMap headers;
    /**
     * Maps a lower-cased stream key to a display name. buildResponse uses it to label streams, and
     * buildUrls reads one fixed entry from it as the fallback address.
     */
    private final HashMap aliases;
    /**
     * Guards the reads and rebuilds of `entries`, `extraParams` and the caches in the serve
     * methods. This stops two proxy requests from rebuilding the same link at the same time.
     */
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Keeps up to 128 combined results for serveRequest and serveCached. Each result ends in a
     * link whose expiry parameter is rechecked on every hit.
     */
    private static LruCache<String, String> parseCache;
    /**
     * Holds the links from getSignedToken, keyed by url, with room for 512 entries.
     */
    private static LruCache<String, String> largeCache;
    /**
     * Holds the links from getToken (keyed by url) and from fetchToken (keyed by file id plus a
     * suffix), with room for 512 entries.
     */
    private static LruCache<String, String> mediumCache;
    /**
     * A fair lock. loadConfig takes it with tryLock, so while one load is running a second
     * non-forced call skips the load and returns false.
     */
    private final ReentrantLock cacheLock = new ReentrantLock(true);
    /**
     * A fair lock taken by refreshCache with tryLock. A caller that finds it busy gets false at
     * once instead of waiting.
     */
    private final ReentrantLock settingsLock = new ReentrantLock(true);
    /**
     * Split by buildUrls into entries, and each entry decides whether one more play source is
     * added.
     */
    private static String playLines;
    /**
     * Maps a 1-based segment index to that segment's absolute URL. Each buildPlayUrls call
     * replaces the whole map, and serveStoredContent reads it.
     */
    private HashMap extraParams;
    private String keyword;
    private boolean enabled;
    private boolean useProxy;
    /**
     * A fallback token. handleInput sets it, and checkAccount, buildUrls and fetchToken read it
     * whenever the account has no token of its own.
     */
    private static String token;
    private static String cachedToken;
    private boolean ready;
    /**
     * Defaults to 10 and is forced back to 10 outside 0..256. fetchPage uses it to choose the
     * proxy mode.
     */
    private int maxRetries;
    /**
     * When this is non-empty, fetchAndStore configures HttpClient for this key before posting and
     * resets it afterwards.
     */
    private String currentKey;
    private Config config;
    /**
     * Holds a list of preferred stream keys, joined by a separator. buildResponse splits it, and
     * the order of the keys sets the order of the returned streams.
     */
    private String endpoint;
    private static String sharedValue;

    public static DialogHolder getInstance() {
        return DialogHolderHolder.INSTANCE;
    }

    public static DialogHolder get() {
        return getInstance();
    }

    /**
     * The account must be loaded before the log calls and aliases below run, because they read
     * client.getProfile(). The loop makes up to three attempts with a 500 ms pause after each
     * failure, so loading waits at most about 1.5 seconds before the blank-account fallback.
     */
    DialogHolder() {
        Init.checkPermission();
        entries = new HashMap<>();
        history = new ArrayList<>();
        extraParams = new HashMap<>();
        // Up to three attempts to load the account file
        int attempt = 0;
        while (attempt < 3) {
            try {
                client = Account.parse(com.github.ralmelia.parser.merge.search.IoUtil.readText(getAccountFile()));
            } catch (Exception e) {
                e.printStackTrace();
                SystemClock.sleep(500L);
                attempt++;
                // Skips the `break` below, so only a successful parse ends the loop early.
                continue;
            }
            break;
        }
        if (client == null) client = new Account();
        SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}) + client.toString());

        aliases = new HashMap<>();
        aliases.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        aliases.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        aliases.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        aliases.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        aliases.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        aliases.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}) + client.getProfile().getName());

        page = 32;
        maxRetries = 10;
        endpoint = ByteStrings.decode(new byte[]{}, new byte[]{});
        headers = new HashMap<>();
        headers.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        headers.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        headers.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        headers.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        headers.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        headers.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        headers.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        headers.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));

        keyword = "";
        playUrl = ByteStrings.decode(new byte[]{}, new byte[]{});
        enabled = false;
        useProxy = false;
        ready = false;
        expireAt = 0L;
        // The cache fields are static, so building another instance replaces these caches for all
        // code and drops every cached link.
        parseCache = new LruCache<>(128);
        mediumCache = new LruCache<>(512);
        largeCache = new LruCache<>(512);
    }

    /**
     * Works on a copy of history, so removing entries inside the loop cannot raise
     * ConcurrentModificationException. For each entry, the profile id and the entry (twice) are
     * formatted into a string, which is posted as the body of a request to a fixed path with
     * recovery enabled. Entries whose response status code is 404 are removed, and every other
     * entry stays.
     */
    private void removeInvalidUrls() {
        for (String url : new ArrayList<String>(this.history)) {
            StringBuilder builder = new StringBuilder();
            TextAppender.append(new byte[]{}, new byte[]{}, builder, url);
            String endpoint = StringCipher.decode(new byte[]{}, new byte[]{});
            String requestUrl = String.format(endpoint, this.client.getProfile().getId(), url, url);
            String content = this.requestWithRetry(StringCipher.decode(new byte[]{}, new byte[]{}), requestUrl, null, true);
            ApiResponse response = JsonUtil.fromJson(content, ApiResponse.class);
            if (response.getStatus().getCode() == 404) {
                this.history.remove(url);
            }
        }
    }

    /**
     * Normalizes and lower-cases both sides, then keeps each episode whose name contains the given
     * name or is contained in it. For example, the name "Show E01" matches an episode named "e01".
     * When nothing matches, every item is used. Each kept episode is written as its name, id and
     * parent id, each preceded by a fixed separator.
     */
    private static String joinMatchingItems(String name, ArrayList items) {
        ArrayList matchedEpisodes = new ArrayList();
        String cleanName = StringUtil2.normalize(name).toLowerCase();
        for (Episode episode : (ArrayList<Episode>) items) {
            String cleanEpisodeName = StringUtil2.normalize(episode.getName()).toLowerCase();
            if (cleanName.contains(cleanEpisodeName) || cleanEpisodeName.contains(cleanName)) {
                matchedEpisodes.add(episode);
            }
        }
        if (matchedEpisodes.isEmpty()) {
            matchedEpisodes.addAll(items);
        }
        StringBuilder result = new StringBuilder();
        for (Episode episode : (ArrayList<Episode>) matchedEpisodes) {
            result.append(StringCipher.decode(new byte[]{}, new byte[]{}))
                    .append(StringUtil2.normalize(episode.getName()))
                    .append(StringCipher.decode(new byte[]{}, new byte[]{}))
                    .append(episode.getId())
                    .append(StringCipher.decode(new byte[]{}, new byte[]{}))
                    .append(episode.getParentId());
        }
        return result.toString();
    }

    /**
     * Adds the fixed prefix when the url lacks it. Each of the up to two attempts rebuilds the
     * headers with the current auth token and user id. An attempt stops the loop once its body is
     * longer than 10 characters; otherwise the loop pauses 500 ms. The recursive call passes
     * false, so dispatch is consulted at most once per call chain.
     */
    private String fetchWithRetry(String url, String postData, String clientIp, boolean includeClientIp) {
        HttpResult res = new HttpResult();
        if (!url.startsWith(StringCipher.decode(new byte[]{}, new byte[]{}))) {
            url = StringCipher.decode(new byte[]{}, new byte[]{}).concat(url);
        }
        int attempts = 2;
        while (attempts-- > 0) {
            HashMap params = this.buildParams();
            params.put(StringCipher.decode(new byte[]{}, new byte[]{}), this.client.getAuth().getToken());
            params.put(StringCipher.decode(new byte[]{}, new byte[]{}), this.client.getAuth().getUserId());
            params.put(StringCipher.decode(new byte[]{}, new byte[]{}), StringCipher.decode(new byte[]{}, new byte[]{}));
            params.put(StringCipher.decode(new byte[]{}, new byte[]{}), this.client.getAuth().getToken());
            SpiderDebug.log(StringCipher.decode(new byte[]{}, new byte[]{}) + params);
            HttpResult httpResult = HttpClient.post(false, url, postData, params);
            SpiderDebug.log(StringCipher.decode(new byte[]{}, new byte[]{}) + httpResult.getCode() + StringCipher.decode(new byte[]{}, new byte[]{}) + httpResult.getBody());
            res = httpResult;
            if (res.getBody().length() > 10) break;
            SystemClock.sleep(500L);
        }
        // An error response gets one more full round of attempts
        return includeClientIp && dispatch(res.getBody(), clientIp)
            ? this.fetchWithRetry(url, postData, clientIp, false) 
            : res.getBody();
    }

    /**
     * Returns "" when no quality URL matches clientIp. Otherwise it downloads the playlist, splits
     * it into lines and takes the base path up to the last separator of the resolved URL. Segment
     * lines are numbered from 0 in order. For example, three segment lines become indexes 0, 1 and
     * 2, each pointing to a proxy URL that carries url, postData, clientIp and the index.
     */
    private String buildProxyPlaylist(String url, String postData, String clientIp) {
        String baseUrl = this.resolveUrl(url, postData, clientIp);
        if (TextUtils.isEmpty(baseUrl)) return "";
        String playlist = HttpClient.get(baseUrl, baseParams(), false);
        String separator = TextCodec.decode("");
        String[] lines = playlist.split(separator);
        ArrayList newLines = new ArrayList();
        HashMap segments = new HashMap();
        int index = 0;

        String basePath = baseUrl.substring(0, baseUrl.lastIndexOf(StringCipher.decode(new byte[]{}, new byte[]{})));
        String segmentBase = Decoder.build(new byte[]{}, new byte[]{}, new StringBuilder().append(basePath));

        // Segment lines are remembered by index and replaced with local proxy URLs
        for (String line : lines) {
            if (line.contains(StringCipher.decode(new byte[]{}, new byte[]{}))) {
                segments.put(String.valueOf(index), segmentBase + line);
                String segmentUrl = StringCipher.decode(new byte[]{}, new byte[]{});
                String indexStr = String.valueOf(index);
                String endpoint = String.format(Decoder.build(new byte[]{}, new byte[]{}, new StringBuilder().append(Proxy.getUrl())), segmentUrl, url, postData, clientIp, indexStr);
                line = endpoint;
                index += 1;
            }
            newLines.add(line);
        }

        // Replaces any earlier segment map for the same postData. A later serveProxy lookup then
        // sees the newest absolute segment URLs.
        this.entries.put(postData, segments);
        return TextUtils.join(separator, newLines);
    }

    /**
     * Gets a content id through fetchResult and then asks the server for play info with that id,
     * the profile id and the number 900. An empty id or any exception leads to an empty PlayInfo.
     * ClearTask(this, 1) runs once on both the normal and the throwing path.
     */
    private String resolveUrl(String url, String postData, String clientIp) {
        PlayInfo m3u8;
        try {
            try {
                refreshCache(url);
                SpiderDebug.log(StringCipher.decode(new byte[]{}, new byte[]{}) + postData);
                String content = fetchResult(url, postData);
                if (TextUtils.isEmpty(content)) {
                    m3u8 = new PlayInfo();
                } else {
                    Init.execute(new DelayedTask(this, content, 1));
                    com.google.gson.JsonObject params = new JsonObject();
                    params.addProperty(StringCipher.decode(new byte[]{}, new byte[]{}), content);
                    params.addProperty(StringCipher.decode(new byte[]{}, new byte[]{}), this.client.getProfile().getId());
                    params.addProperty(StringCipher.decode(new byte[]{}, new byte[]{}), StringCipher.decode(new byte[]{}, new byte[]{}));
                    params.addProperty(StringCipher.decode(new byte[]{}, new byte[]{}), Integer.valueOf(900));
                    String parseResponse = this.requestWithRetry(2, StringCipher.decode(new byte[]{}, new byte[]{}), params.toString());
                    PlayResponse resp = new Gson().fromJson(parseResponse, PlayResponse.class);
                    m3u8 = resp.getData();
                }
            } catch (Exception e) {
                e.printStackTrace();
                m3u8 = new PlayInfo();
            }
        } catch (Throwable t) {
            Init.execute(new ClearTask(this, 1));
            throw t;
        }
        Init.execute(new ClearTask(this, 1));
        // The qualities are flattened in reverse order into name/url pairs and then put into a
        // map. When names repeat, the first quality in the original list wins, because it is put
        // last. For example, [A→u1, A→u2] becomes [A, u2, A, u1], which leaves A→u1.
        List<SiteItem> qualities = m3u8.getQualities();
        ArrayList flat = new ArrayList();
        for (int i = qualities.size() - 1; i >= 0; --i) {
            SiteItem item = qualities.get(i);
            flat.add(item.getName());
            flat.add(item.getUrl());
        }
        HashMap urlMap = new HashMap();
        for (int i2 = 0; i2 < flat.size(); i2 += 2) {
            urlMap.put(flat.get(i2), flat.get(i2 + 1));
        }
        // Returns null when no quality has that name, and the TextUtils.isEmpty check in
        // buildProxyPlaylist treats null as empty.
        return (String) urlMap.get(clientIp);
    }

    /**
     * The count passed to ProxyHandler.wrap is capped at 64 only when both Init flags are false.
     * For example, 128 becomes 64 and 32 stays 32, while any value passes unchanged once either
     * flag is set.
     */
    public static String buildProxyUrl(int cacheKey, String host, String url) {
        StringBuilder endpoint = new StringBuilder();
        endpoint.append(Proxy.getReflectionUrl());
        ByteAppender.append(new byte[]{}, new byte[]{}, endpoint, url);
        return ProxyHandler.wrap(ClassCast.concat(new byte[]{}, new byte[]{}, endpoint, host),
                !Init.initialized && !Init.reachable && cacheKey > 64 ? 64 : cacheKey);
    }

    // Builds the player response: stream urls ordered by the preferred keys, plus subtitles.
    private String buildResponse(String[] items) {
        PlayInfo data;
        try {
            // Loads the per-key settings first, and signs in when the session has no items yet, so
            // that the play request below is sent with a valid session.
            refreshCache(items[0]);
            SpiderDebug.log(ByteStrings.text(new byte[]{}, new byte[]{}) + items[1]);
            if (client.getSession().getItems().isEmpty()) authenticate(items[0]);
            JsonObject map = new JsonObject();
            map.addProperty(ByteStrings.text(new byte[]{}, new byte[]{}), items[1]);
            map.addProperty(ByteStrings.text(new byte[]{}, new byte[]{}), items[0]);
            map.addProperty(ByteStrings.text(new byte[]{}, new byte[]{}), "");
            map.addProperty(ByteStrings.text(new byte[]{}, new byte[]{}), ByteStrings.text(new byte[]{}, new byte[]{}));
            map.addProperty(ByteStrings.text(new byte[]{}, new byte[]{}), 600);
            map.addProperty(ByteStrings.text(new byte[]{}, new byte[]{}), true);
            map.addProperty(ByteStrings.text(new byte[]{}, new byte[]{}), true);
            // Recovery is enabled, and items[0] is passed on as the key that dispatch may use for
            // refreshCache or authenticate.
            String response = fetchWithRetry(ByteStrings.text(new byte[]{}, new byte[]{}), map.toString(), items[0], true);
            ApiResponse rr = new Gson().fromJson(response, ApiResponse.class);
            data = rr.getResult();
        } catch (Exception e) {
            e.printStackTrace();
            data = new PlayInfo();
        }
        List urls;
        if (!data.getStreams().isEmpty()) {
            List<SiteItem> headers = data.getStreams();
            ArrayList<String> localUrls = new ArrayList<>();
            // Keys that start with the skip marker are ignored. Streams are scanned from last to
            // first for each remaining key. A stream matches when its lower-cased key equals the
            // key, or when the key is the wildcard marker. The wildcard marker therefore adds
            // every stream.
            String[] selected = endpoint.split(ByteStrings.text(new byte[]{}, new byte[]{}));
            for (String key : selected) {
                if (key.startsWith(ByteStrings.text(new byte[]{}, new byte[]{}))) continue;
                for (int k = headers.size(); --k >= 0; ) {
                    if (headers.get(k).getKey().toLowerCase().equals(key) || key.equals(ByteStrings.text(new byte[]{}, new byte[]{}))) {
                        String name = (String) aliases.get(headers.get(k).getKey().toLowerCase());
                        name = TextUtils.isEmpty(name) ? headers.get(k).getKey() : name;
                        // The list alternates a display name and a proxy URL. The alias is used as
                        // the name when one exists, and the raw stream key otherwise.
                        localUrls.add(name);
                        StringBuilder builder = new StringBuilder();
                        builder.append(Proxy.getUrl());
                        ByteAppender.append(new byte[]{}, new byte[]{}, builder, items[0]);
                        ByteAppender.append(new byte[]{}, new byte[]{}, builder, items[1]);
                        localUrls.add(builder.append(ByteStrings.text(new byte[]{}, new byte[]{})).append(headers.get(k).getKey()).toString());
                    }
                }
            }
            // No preferred key matched: fall back to the first stream
            if (localUrls.isEmpty() && headers.size() > 0) {
                String s = (String) aliases.get(headers.get(0).getKey().toLowerCase());
                s = TextUtils.isEmpty(s) ? headers.get(0).getKey() : s;
                localUrls.add(s);
                StringBuilder builder = new StringBuilder();
                builder.append(Proxy.getUrl());
                ByteAppender.append(new byte[]{}, new byte[]{}, builder, items[0]);
                ByteAppender.append(new byte[]{}, new byte[]{}, builder, items[1]);
                localUrls.add(builder.append(ByteStrings.text(new byte[]{}, new byte[]{})).append(headers.get(0).getKey()).toString());
            }
            urls = localUrls;
        } else urls = Collections.emptyList();
        // Subtitles taken from the request items come first, followed by those the server
        // returned. The server subtitles use each entry's label as both name and language.
        ArrayList episodes = parseItems(items);
        List<Subtitle> parsedItems = new ArrayList<>();
        for (SiteItem search : data.getSubtitles()) {
            Subtitle subtitle = new Subtitle();
            subtitle.url(search.getUrl());
            subtitle.name(search.getLabel());
            subtitle.setLang(search.getLabel());
            parsedItems.add(subtitle.selectFormat(TextCodec.decode("")));
        }
        episodes.addAll(parsedItems);
        VodResponse vod = new VodResponse();
        vod.setUrl(urls);
        vod.resetFormat();
        vod.setSubs(episodes);
        vod.setHeaderMap(baseParams());
        return vod.toString();
    }

    /**
     * Only items that contain the fixed marker are used. Each such item is split into at least
     * three parts: name, format and an id. The id is appended to a proxy URL built from items[0].
     */
    public static ArrayList parseItems(String[] items) {
        ArrayList<Subtitle> subtitles = new ArrayList<>();
        for (String item : items) {
            if (item.contains(ByteStrings.text(new byte[]{}, new byte[]{}))) {
                String[] link = item.split(ByteStrings.text(new byte[]{}, new byte[]{}));
                String url = Proxy.getUrl() + ByteStrings.text(new byte[]{}, new byte[]{}) + items[0] + ByteStrings.text(new byte[]{}, new byte[]{}) + link[2];
                Subtitle subtitle = new Subtitle();
                subtitle.name(link[0]);
                Subtitle formatted = subtitle.selectFormat(link[1]);
                formatted.url(url);
                subtitles.add(formatted);
            }
        }
        return subtitles;
    }

    /**
     * The text is read before the dialog is dismissed, and TitleDialogTask then runs with it in
     * the background.
     */
    public static void submitToken(DialogHolder holder, EditText input) {
        String keyword = input.getText().toString();
        holder.dismissDialog();
        Init.execute(new TitleDialogTask(holder, keyword, 0));
    }

    /**
     * Dismissing can throw once the dialog's window is gone; that exception is ignored so that the
     * task still starts.
     */
    public static void dismissAndRun(DialogHolder holder, String arg) {
        try {
            if (dialog != null) dialog.dismiss();
        } catch (Exception ignored) {}
        Init.execute(new DebugRunTask(0, arg));
    }

    /**
     * Behaves like dismissAndRun, but waits 500 ms on the calling thread first.
     */
    public static void retryAfterDelay(DialogHolder holder, String arg) {
        SystemClock.sleep(500);
        try {
            if (dialog != null) dialog.dismiss();
        } catch (Exception ignored) {}
        Init.execute(new DebugRunTask(0, arg));
    }

    // Collects the entries of a listing page by page; nested entries are handed to parseDefault.
    private void collectEntries(String site, Episode episode, ArrayList out, ArrayList pendingRefs, String token) {
        ArrayList<Episode> nested = new ArrayList<>();
        JsonObject map = new JsonObject();
        map.addProperty(ByteStrings.text(new byte[]{}, new byte[]{}), 200);
        map.addProperty(ByteStrings.text(new byte[]{}, new byte[]{}), site);
        map.addProperty(ByteStrings.text(new byte[]{}, new byte[]{}), episode.getUrl());
        map.addProperty(ByteStrings.text(new byte[]{}, new byte[]{}), ByteStrings.text(new byte[]{}, new byte[]{}));
        map.addProperty(ByteStrings.text(new byte[]{}, new byte[]{}), ByteStrings.text(new byte[]{}, new byte[]{}));
        // The first page is requested without a page token, and later pages pass the `next` value
        // from the previous response.
        if (token.length() > 0) map.addProperty(ByteStrings.text(new byte[]{}, new byte[]{}), token);
        String json = requestWithRetry(ByteStrings.text(new byte[]{}, new byte[]{}), map.toString(), site, true);
        Episode listing = JsonUtil.fromJson(json, Episode.class);
        // Each item is sorted into one of three groups. Items of the folder type are expanded
        // later. Items with either accepted status go to `out` and inherit the parent's flag. Any
        // other item with a valid URL goes to pendingRefs, and the rest are dropped.
        for (Episode item : listing.getItems()) {
            if (item.getType().equals(ByteStrings.text(new byte[]{}, new byte[]{}))) nested.add(item);
            else if (item.getStatus().equals(ByteStrings.text(new byte[]{}, new byte[]{})) || item.getStatus().equals(ByteStrings.text(new byte[]{}, new byte[]{}))) {
                item.setFlag(episode.getFlag());
                out.add(item);
            } else if (StringUtil2.isValidUrl(item.getUrl())) pendingRefs.add(item);
        }
        // All pages of this listing are collected before its nested folders, so nested results
        // appear after every entry from the parent's pages.
        if (listing.getNext().length() > 0) collectEntries(site, episode, out, pendingRefs, listing.getNext());
        for (Episode ref : nested) parseDefault(site, ref, out, pendingRefs);
    }

    /**
     * Runs LoadTask every second after a one-second delay on a single-thread scheduler.
     * cancelTasks stops it.
     */
    public static void startPolling(DialogHolder holder, ApiResult response) {
        HashMap headers = response.getHeaders();
        holder.scheduler = Executors.newScheduledThreadPool(1);
        holder.scheduler.scheduleAtFixedRate(new LoadTask(holder, headers, 0), 1, 1, TimeUnit.SECONDS);
    }

    // Retries after renewing the token or after a pause, depending on the response body.
    private String requestWithRetry(int retries, String path, String payload) {
        if (!path.startsWith(ByteStrings.text(new byte[]{}, new byte[]{}))) path = ByteStrings.text(new byte[]{}, new byte[]{}) + path;
        // The credentials' expiry is kept in seconds, so the comparison uses currentTimeMillis /
        // 1000. An expired token is renewed before the request instead of after a failure.
        if (client.getCredentials().getExpire() < System.currentTimeMillis() / 1000) checkAccount();
        HashMap headers = baseParams();
        headers.put(ByteStrings.text(new byte[]{}, new byte[]{}), client.getCredentials().getToken());
        boolean retry = false;
        HttpResult response = HttpClient.request(false, path, payload, headers);
        StringBuilder builder = new StringBuilder();
        builder.append(response.getCode());
        ByteAppender.append(new byte[]{}, new byte[]{}, builder, path);
        SpiderDebug.log(builder.append(ByteStrings.text(new byte[]{}, new byte[]{})).append(response.getBody()).toString());
        // Each retry lowers the count by one, so a call with 2 makes at most three requests. The
        // first group of markers renews the token through checkAccount and retries only when the
        // renewal succeeds. The single busy marker always retries, after a 15-second pause.
        if (retries > 0) {
            String body = response.getBody();
            if (body.contains(ByteStrings.text(new byte[]{}, new byte[]{}))
                    || body.contains(ByteStrings.text(new byte[]{}, new byte[]{}))
                    || body.contains(ByteStrings.text(new byte[]{}, new byte[]{}))
                    || body.contains(ByteStrings.text(new byte[]{}, new byte[]{}))
                    || body.contains(ByteStrings.text(new byte[]{}, new byte[]{}))) {
                retry = checkAccount();
            } else if (body.contains(ByteStrings.text(new byte[]{}, new byte[]{}))) {
                SpiderDebug.log(ByteStrings.text(new byte[]{}, new byte[]{}));
                try {
                    SystemClock.sleep(15000);
                } catch (Exception ignored) {
                }
                retry = true;
            }
            if (retry) return requestWithRetry(retries - 1, path, payload);
        }
        return response.getBody();
    }

    /**
     * Blocks the calling thread for seven seconds in total, inserts the url at the front of
     * history in between, and then runs the 404 check over the whole list.
     */
    public static void recordHistory(DialogHolder holder, String url) {
        SystemClock.sleep(3000);
        holder.history.add(0, url);
        SystemClock.sleep(4000);
        holder.removeInvalidUrls();
    }

    public static void startQrLogin(DialogHolder holder) {
        holder.dismissDialog();
        Init.execute(new ClearTask(holder, 2));
    }

    /**
     * Each attempt builds a client from the shared HttpClient with 15-second connect, read and
     * write timeouts. Only the base headers are sent, with no user token. There are two attempts,
     * a body longer than 10 characters ends the loop, and the last result is returned even when it
     * is short.
     */
    private static String requestWithRetry(String url, JsonObject payload) {
        if (!url.startsWith(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
            StringBuilder urlBuilder = new StringBuilder(ByteStrings.decode(new byte[]{}, new byte[]{}));
            urlBuilder.append(url);
            url = urlBuilder.toString();
        }
        
        HttpResult result = new HttpResult();
        int attempts = 2;
        // Retry once when the response body is too short to be valid
        while (attempts-- > 0) {
            OkHttpClient client = HttpClient.getClient(false)
                    .newBuilder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .build();
            result = HttpClient.postJson(client, url, payload.toString(), baseParams());
            if (result.getBody().length() > 10) {
                break;
            }
            SystemClock.sleep(500);
        }
        
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append(ByteStrings.decode(new byte[]{}, new byte[]{}))
                .append(result.getCode());
        ByteAppender.append(new byte[]{}, new byte[]{}, logBuilder, url);
        logBuilder.append(ByteStrings.decode(new byte[]{}, new byte[]{}));
        logBuilder.append(result.getBody());
        SpiderDebug.log(logBuilder.toString());
        return result.getBody();
    }

    /**
     * Starts an external activity that carries the data as an extra. If that fails, it shows the
     * preview dialog built from the result. DispatchRunnable is scheduled on every path, including
     * when a Throwable escapes.
     */
    public static void launchIntent(DialogHolder holder, String data, ApiResult result) {
        boolean launched;
        try {
            try {
                Intent intent = new Intent(ByteStrings.decode(new byte[]{}, new byte[]{}));
                intent.setClassName(ByteStrings.decode(new byte[]{}, new byte[]{}), 
                                   ByteStrings.decode(new byte[]{}, new byte[]{}));
                intent.putExtra(ByteStrings.decode(new byte[]{}, new byte[]{}), data);
                Init.getActivity().startActivity(intent);
                launched = true;
            } catch (Exception e) {
                // The external app could not be started, show the dialog instead
                holder.showPreviewDialog(result);
                launched = false;
            }
        } catch (Throwable t) {
            Init.execute(new DispatchRunnable(holder, result, 0));
            throw t;
        }
        if (launched) {
            Init.execute(new DispatchRunnable(holder, result, 0));
        } else {
            Init.execute(new DispatchRunnable(holder, result, 0));
        }
    }

    /**
     * Behaves like recordHistory: two pauses of three and four seconds, a front insert, then the
     * 404 check.
     */
    public static void addRecent(DialogHolder holder, String entry) {
        SystemClock.sleep(3000);
        holder.history.add(0, entry);
        SystemClock.sleep(4000);
        holder.removeInvalidUrls();
    }

    /**
     * Waits 1.5 seconds, dismisses the shared dialog while ignoring failures, and hands DialogTask
     * to Init.run.
     */
    public static void dismissDialogAndRun(DialogHolder holder, String message) {
        SystemClock.sleep(1500);
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception ex) {}
        Init.run(new DialogTask(holder, message, 0));
    }

    /**
     * Performs a GET to a fixed address with the given query parameters. Only a result that
     * reports itself valid has its value passed to handleFailure.
     */
    public static void fetchAndApply(DialogHolder holder, Map params) {
        HttpResult response = HttpClient.get(false, 
                                         ByteStrings.decode(new byte[]{}, new byte[]{}), 
                                         params, null);
        ApiResult result = ApiResult.fromJson(response.getBody()).getData().getResult();
        if (result.isValid()) {
            holder.handleFailure(result.getValue());
        }
    }

    /**
     * Handles four cases. Input starting with the prefix marker is normalized. Input of exactly 32
     * characters goes straight to handleFailure. Input containing the first marker is wrapped and
     * then normalized. Input containing the second marker is split: part 0 goes to handleFailure
     * and part 1 becomes the static fallback token. Input that matches none of these returns
     * without storing anything.
     */
    public static void handleInput(DialogHolder holder, String input) {
        if (input.startsWith(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
            input = HttpClient.normalizeToken(input);
        } else if (input.length() != 32) {
            // A 32-character value is passed on unchanged
            if (input.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                StringBuilder builder = new StringBuilder();
                ByteAppender.append(new byte[]{}, new byte[]{}, builder, input);
                String wrapped = TailAppender.finish(new byte[]{}, new byte[]{}, builder);
                input = HttpClient.normalizeToken(wrapped);
            } else {
                if (input.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                    String[] parts = input.split(ByteStrings.decode(new byte[]{}, new byte[]{}));
                    holder.handleFailure(parts[0]);
                    token = parts[1];
                }
                return;
            }
        }
        holder.handleFailure(input);
    }

    /**
     * Signs in when the user id is empty, asks for the play list, and picks the URL whose key
     * matches `cookie`. It then follows up to two redirects until the address contains the final
     * marker. That address becomes the base for the segment URLs written into extraParams. Any
     * exception turns the whole result into "".
     */
    private String buildPlayUrls(String cacheId, String header, String cookie) {
        try {
            refreshCache(cacheId);
            if (client.getUser().getId().isEmpty()) {
                authenticate(cacheId);
            }
            
            JsonObject payload = new JsonObject();
            payload.addProperty(ByteStrings.decode(new byte[]{}, new byte[]{}), header);
            payload.addProperty(ByteStrings.decode(new byte[]{}, new byte[]{}), cacheId);
            payload.addProperty(ByteStrings.decode(new byte[]{}, new byte[]{}), "");
            payload.addProperty(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
            payload.addProperty(ByteStrings.decode(new byte[]{}, new byte[]{}), 600);
            
            String responseData = fetchWithRetry(
                ByteStrings.decode(new byte[]{}, new byte[]{}),
                payload.toString(),
                cacheId,
                true
            );
            
            SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}) + responseData);
            
            ApiResponse response = new Gson().fromJson(responseData, ApiResponse.class);
            String decryptedData = pickSite(cookie, response.getData().getList());
            // Follow up to two redirects until the final address is reached
            if (!decryptedData.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                for (int attempts = 0; attempts < 2; attempts++) {
                    String nextUrl = HttpClient.getLocation(decryptedData, baseParams());
                    if (TextUtils.isEmpty(nextUrl)) break;
                    decryptedData = nextUrl;
                    if (nextUrl.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                        break;
                    }
                }
            }
            
            // Remember how long the address stays valid, with a 600 second margin
            if (decryptedData.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(decryptedData);
                // For example, if the link expires at now + 3600, then expireAt = 3600 − 600 =
                // 3000. getToken and the serve methods subtract this offset, so they treat the
                // link as stale 540 seconds after it was fetched.
                expireAt = Long.parseLong(sanitizer.getValue(ByteStrings.decode(new byte[]{}, new byte[]{}))) - 600 - System.currentTimeMillis() / 1000;
                SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}) + expireAt);
            }
            
            SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}) + decryptedData);
            String s5Urls = UrlResolver.resolveVariables(decryptedData, baseParams(), false);
            ArrayList<String> urlList = new ArrayList<>();
            // A fresh map replaces the old one, so segment indexes from an earlier playlist stop
            // resolving once a new playlist is built.
            extraParams = new HashMap();
            String[] segments = s5Urls.split(TextCodec.decode(""));
            int index = 0;
            
            // Replace each segment line with a proxy address and keep its absolute address by index
            for (String segment : segments) {
                if (segment.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                    // Incremented before use, so segment indexes start at 1. The index stored here
                    // is the one later carried in the proxy URL and looked up by
                    // serveStoredContent.
                    index++;
                    if (segment.startsWith(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                        extraParams.put(String.valueOf(index), segment);
                    } else {
                        Uri uri = Uri.parse(decryptedData);
                        String path = uri.getPath();
                        // When the path does not end with a separator, it is cut back to the
                        // directory. For example, "/a/b/index.m3u8" becomes "/a/b/", against which
                        // each relative segment is resolved.
                        if (!path.trim().endsWith(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                            int lastSlash = path.lastIndexOf(ByteStrings.decode(new byte[]{}, new byte[]{}));
                            path = path.substring(0, lastSlash + 1);
                        }
                        StringBuilder fullUrlBuilder = new StringBuilder();
                        fullUrlBuilder.append(uri.getScheme())
                                     .append(ByteStrings.decode(new byte[]{}, new byte[]{}))
                                     .append(uri.getAuthority())
                                     .append(ByteStrings.decode(new byte[]{}, new byte[]{}))
                                     .append(path);
                        extraParams.put(String.valueOf(index), IoUtil.resolve(fullUrlBuilder.toString(), segment));
                    }
                    StringBuilder proxyUrlBuilder = new StringBuilder();
                    proxyUrlBuilder.append(Proxy.getUrl())
                                  .append(ByteStrings.decode(new byte[]{}, new byte[]{}))
                                  .append(cacheId)
                                  .append(ByteStrings.decode(new byte[]{}, new byte[]{}))
                                  .append(header)
                                  .append(ByteStrings.decode(new byte[]{}, new byte[]{}))
                                  .append(index)
                                  .append(ByteStrings.decode(new byte[]{}, new byte[]{}))
                                  .append(cookie);
                    segment = proxyUrlBuilder.toString();
                }
                urlList.add(segment);
            }
            
            return TextUtils.join(TextCodec.decode(""), urlList);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Adds the EditText to a frame with a 16 dp margin on every side. The neutral button starts QR
     * login, and OK passes the text to TokenSubmitListener. Failures to build or show the dialog
     * are only printed.
     */
    public static void showInputDialog(DialogHolder holder) {
        try {
            int margin = ByteStrings.dpToPx(16);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2);
            FrameLayout container = new FrameLayout(Init.context());
            params.setMargins(margin, margin, margin, margin);
            EditText editText = new EditText(Init.context());
            container.addView(editText, params);
            
            holder.inputDialog = new AlertDialog.Builder(Init.getActivity())
                    .setTitle(ByteStrings.decode(new byte[]{}, new byte[]{}))
                    .setView(container)
                    .setNeutralButton(ByteStrings.decode(new byte[]{}, new byte[]{}), new QrLoginListener(holder))
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new TokenSubmitListener(holder, editText))
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void dismissDialogAndExecute(DialogHolder holder, String message) {
        try {
            Dialog current = dialog;
            if (current != null) {
                current.dismiss();
            }
        } catch (Exception ex) {}
        Init.execute(new DebugRunTask(0, message));
    }

    /**
     * The early return comes before the try, so unlock in `finally` runs only after tryLock has
     * succeeded. Settings already loaded for this key are reused without a request. A loaded
     * config with no items is still stored, but the method shows a message and returns false.
     */
    private boolean refreshCache(String key) {
        if (!settingsLock.tryLock()) return false;
        try {
            if (settings != null && settings.isLoadedFor(key)) return true;
            SpiderDebug.log(ByteStrings.b(new byte[]{},
                    new byte[]{}));
            JsonObject params = new JsonObject();
            params.addProperty(ByteStrings.b(new byte[]{},
                    new byte[]{}), key);
            params.addProperty(ByteStrings.b(new byte[]{},
                    new byte[]{}), "");
            String json = requestWithRetry(ByteStrings.b(new byte[]{}, new byte[]{}), params);
            Config loaded = new Gson().fromJson(json, Config.class);
            loaded.setKey(key);
            loaded.setLoaded();
            settings = loaded;
            if (loaded.getItems().isEmpty()) { Messenger.show(ByteStrings.b(new byte[]{}, new byte[]{})); return false; };
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Messenger.show(ByteStrings.b(new byte[]{},
                    new byte[]{}));
            return false;
        } finally {
            settingsLock.unlock();
        }
    }

    /**
     * Posts the token body to playUrl plus the path. A body with the redirect marker resets the
     * account state and fails. A body without a token shows the body and fails. Otherwise the
     * credentials get the play URL, a mode based on useProxy and a fresh expiry, and the account
     * is saved.
     */
    private boolean fetchAndStore(String path, JsonObject body) {
        try {
            String url = playUrl + path;
            HttpResult response;
            if (TextUtils.isEmpty(currentKey)) {
                response = HttpClient.post(false, url, body.toString(), emptyParams());
            } else {
                HttpClient.configureFor(currentKey);
                response = HttpClient.post(true, url, body.toString(), emptyParams());
                HttpClient.instance().reset();
            }
            SpiderDebug.log(response.getCode() + ByteStrings.b(new byte[]{},
                    new byte[]{}) + url + ByteStrings.b(new byte[]{},
                    new byte[]{}) + response.getBody());
            if (handleRedirect(response.getBody())) return false;
            AuthToken auth = new Gson().fromJson(response.getBody(), AuthToken.class);
            if (auth == null) auth = new AuthToken();
            if (TextUtils.isEmpty(auth.getToken())) { Messenger.show(ByteStrings.b(new byte[]{},
                    new byte[]{}) + response.getBody()); return false; };
            auth.setUrl(playUrl);
            auth.setMode(useProxy ? ByteStrings.b(new byte[]{}, new byte[]{}) : ByteStrings.b(new byte[]{},
                    new byte[]{}));
            // token stays valid for one hour
            auth.setExpire(System.currentTimeMillis() / 1000 + 3600);
            client.setCredentials(auth);
            client.save();
            return true;
        } catch (Exception e) { e.printStackTrace(); }
        return false;
    }

    /**
     * Adds the prefix, then posts up to twice with buildParams headers, stopping early once a body
     * is longer than 10 characters. The response code, url and body are logged. When dispatch
     * reports that it recovered, the request is repeated once with recovery turned off, so there
     * are never more than two rounds.
     */
    private String requestWithRetry(String url, String body, String token, boolean allowRecover) {
        if (!url.startsWith(ByteStrings.b(new byte[]{},
                new byte[]{}))) {
            url = ByteStrings.b(new byte[]{},
                    new byte[]{}) + url;
        }

        // up to two attempts until a non-trivial response arrives
        HttpResult result = new HttpResult();
        for (int i = 2; i-- > 0; ) {
            result = HttpClient.post(false, url, body, buildParams());
            if (result.getBody().length() > 10) break;
            SystemClock.sleep(500);
        }

        StringBuilder builder = new StringBuilder().append(result.getCode());
        LogLine.a(new byte[]{}, new byte[]{}, builder, url);
        SpiderDebug.log(builder.append(ByteStrings.b(new byte[]{},
                new byte[]{})).append(result.getBody()).toString());

        if (allowRecover && dispatch(result.getBody(), token))
            return requestWithRetry(url, body, token, false);

        return result.getBody();
    }

    /**
     * Works like the four-argument requestWithRetry, but adds the device header and, when present,
     * the cookie from `params`. Recovery depends on the marker found: params are refreshed,
     * settings are reloaded for `token`, or the user signs in again. Bodies without any of these
     * markers go to handleError. Only a successful recovery step causes the single retry.
     */
    private String requestWithHeaders(String url, String body, String token, boolean allowRecover, Params params) {
        String fullUrl = url.startsWith(ByteStrings.b(new byte[]{},
                new byte[]{})) ? url
                : ByteStrings.b(new byte[]{},
                new byte[]{}) + url;

        HttpResult result = new HttpResult();
        for (int i = 2; i-- > 0; ) {
            HashMap headers = baseParams();
            headers.put(ByteStrings.b(new byte[]{},
                    new byte[]{}), Episode.headerValue());
            headers.put(ByteStrings.b(new byte[]{},
                    new byte[]{}), ByteStrings.b(new byte[]{},
                    new byte[]{}));
            if (params.hasCookie()) headers.put(ByteStrings.b(new byte[]{},
                    new byte[]{}), params.getCookie());
            result = HttpClient.post(false, fullUrl, body, headers);
            if (result.getBody().length() > 10) break;
            SystemClock.sleep(500);
        }

        StringBuilder builder = new StringBuilder().append(result.getCode());
        LogLine.a(new byte[]{}, new byte[]{}, builder, fullUrl);
        SpiderDebug.log(builder.append(ByteStrings.b(new byte[]{},
                new byte[]{})).append(result.getBody()).toString());

        // on known error markers refresh the matching state once and retry
        if (allowRecover) {
            String respBody = result.getBody();
            if (respBody.contains(ByteStrings.b(new byte[]{},
                    new byte[]{})) ||
                    respBody.contains(ByteStrings.b(new byte[]{},
                            new byte[]{})) ||
                    respBody.contains(ByteStrings.b(new byte[]{},
                            new byte[]{})) ||
                    respBody.contains(ByteStrings.b(new byte[]{},
                            new byte[]{}))) {
                boolean ok = applyParams(params);
                if (ok) return requestWithHeaders(fullUrl, body, token, false, params);
            } else if (respBody.contains(ByteStrings.b(new byte[]{},
                    new byte[]{})) ||
                    respBody.contains(ByteStrings.b(new byte[]{},
                            new byte[]{}))) {
                boolean ok = refreshCache(token);
                if (ok) return requestWithHeaders(fullUrl, body, token, false, params);
            } else if (respBody.contains(ByteStrings.b(new byte[]{},
                    new byte[]{})) ||
                    respBody.contains(ByteStrings.b(new byte[]{},
                            new byte[]{})) ||
                    respBody.contains(ByteStrings.b(new byte[]{},
                            new byte[]{}))) {
                boolean ok = authenticate(token);
                if (ok) return requestWithHeaders(fullUrl, body, token, false, params);
            } else {
                handleError(respBody);
            }
        }

        return result.getBody();
    }

    private String fetchResult(String token, String videoId) {
        // Account config data is part of the payload below, so it is loaded when empty.
        // refreshIfStale still skips the request when the last update is under 30 minutes old.
        if (client.getConfig().getData().isEmpty()) refreshIfStale();
        StringBuilder sb = new StringBuilder();
        Pacer.a(new byte[]{},
                new byte[]{}, sb, videoId);
        String payload = String.format(ByteStrings.b(new byte[]{},
                        new byte[]{}),
                videoId, token, client.getConfig().getData());
        String raw = requestWithRetry(ByteStrings.b(new byte[]{},
                new byte[]{}), payload, token, true);
        ResultResponse resp = JsonUtil.fromJson(raw, ResultResponse.class);
        // Any missing level in the parsed response throws here, and the callers' catch blocks turn
        // that into an empty result.
        return resp.getData().getResult().getValue();
    }

    /**
     * The base address depends on the Init flags, and `initialized` takes precedence over
     * `reachable`. Each playLines entry adds one source, in order. The first fixed marker adds the
     * base plus the path. The second adds the fixed prefix only when proxy mode is on and some
     * token exists. Any other entry adds the alias address once. For example, three unknown
     * entries yield a single alias URL.
     */
    public final ArrayList buildUrls(String relativePath) {
        ArrayList result = new ArrayList();
        SpiderDebug.log(ByteStrings.b(new byte[]{},
                new byte[]{}) + client.getUser().getToken());
        String base = ByteStrings.b(new byte[]{},
                new byte[]{});
        if (Init.initialized) base = ByteStrings.b(new byte[]{},
                new byte[]{});
        else if (Init.reachable) base = ByteStrings.b(new byte[]{},
                new byte[]{});
        String[] parts = playLines.split(ByteStrings.b(new byte[]{},
                new byte[]{}));
        boolean use2 = false;
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].equals(ByteStrings.b(new byte[]{},
                    new byte[]{}))) {
                result.add(StringUtil2.a(base).append(relativePath).toString());
            } else if (parts[i].equals(ByteStrings.b(new byte[]{},
                    new byte[]{}))) {
                if (useProxy) {
                    if (!client.getUser().getToken().isEmpty() || !TextUtils.isEmpty(token))
                        result.add(new StringBuilder().append(ByteStrings.b(new byte[]{},
                                new byte[]{})).append(relativePath).toString());
                }
            } else if (!use2) {
                // any other entry falls back to the alias address, added only once
                result.add((String) aliases.get(ByteStrings.b(new byte[]{},
                        new byte[]{})) + relativePath);
                use2 = true;
            }
        }
        return result;
    }

    /**
     * A cached link without the expiry parameter is returned as it is. A link that has the
     * parameter is reused only while expiry − now − expireAt is above 60. Otherwise the link is
     * requested again with a 600-second validity and redirected up to twice until it carries the
     * final marker. expireAt is then updated and the link is cached, even when it lacks the expiry
     * marker.
     */
    public final String getToken(String vid, String url) {
        try {
            String ret = mediumCache.get(url);
            if(!TextUtils.isEmpty(ret)) {
            if( ret.contains( ByteStrings.decode(new byte[]{},new byte[]{})) ) {
            long expire_at = Long.parseLong(new android.net.UrlQuerySanitizer(ret).getValue( ByteStrings.decode(new byte[]{},new byte[]{})));
            // Reuse the cached link while more than a minute of validity remains.
            if( expire_at - ( System.currentTimeMillis() ) / 1000 - expireAt > 60 ) {
                    SpiderDebug.log( ByteStrings.decode(new byte[]{},
                            new byte[]{}) + ret);
                    return ret;
            } else { mediumCache.remove(url); }
            } else{ return ret; }
            }
            SpiderDebug.log( ByteStrings.decode(new byte[]{},
                    new byte[]{}) + vid +  ByteStrings.decode(new byte[]{},
                    new byte[]{}) + url);
            refreshCache(vid);
            JsonObject body = new JsonObject();

            body.addProperty( ByteStrings.decode(new byte[]{},
                    new byte[]{}), vid);
            body.addProperty( ByteStrings.decode(new byte[]{},
                    new byte[]{}), url);
            body.addProperty( ByteStrings.decode(new byte[]{},
                    new byte[]{}), 60 * 10);

            ret = requestWithRetry( ByteStrings.decode(new byte[]{},
                    new byte[]{}), body.toString(), vid, true);

            SpiderDebug.log( ByteStrings.decode(new byte[]{},
                    new byte[]{}) + ret);
            ret = new Gson().fromJson(ret, TokenResponse.class).getToken();
            if(TextUtils.isEmpty(ret)) {
                SpiderDebug.log( ByteStrings.decode(new byte[]{},
                        new byte[]{}));
                return "";
            }
            if(!ret.contains( ByteStrings.decode(new byte[]{},
                    new byte[]{}))) {
                for(int i = 0; i < 2; i++) {
                    String ret2 = HttpClient.fetch(ret, baseParams());
                    if(TextUtils.isEmpty(ret2)) break;
                     else ret = ret2;
                    if( ret.contains( ByteStrings.decode(new byte[]{},
                            new byte[]{}) )) break;
                }
            }
            if( ret.contains( ByteStrings.decode(new byte[]{},
                    new byte[]{}) )) {
                this.expireAt = Long.parseLong(new android.net.UrlQuerySanitizer(ret).getValue( ByteStrings.decode(
                        new byte[]{},
                        new byte[]{}))) - ( 60 * 10 ) - ( System.currentTimeMillis() ) / 1000;
                SpiderDebug.log( ByteStrings.decode(new byte[]{},
                        new byte[]{}) + this.expireAt);
            }
            mediumCache.put(url, ret);
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Follows the same cache and renewal rules as getToken, but uses largeCache and
     * requestWithHeaders with the given params, and does not refresh settings first. Both methods
     * write the shared expireAt, so the most recent fetch sets the threshold for every cached
     * link.
     */
    public final String getSignedToken(String vid, String url, Params params) {
        try {
            String ret = largeCache.get(url);
            if(!TextUtils.isEmpty(ret)) {
            if( ret.contains( ByteStrings.decode(new byte[]{},
                    new byte[]{}))) {
            long expire_at = Long.parseLong(new android.net.UrlQuerySanitizer(ret).getValue( ByteStrings.decode(
                    new byte[]{},new byte[]{})));
            if( expire_at - ( System.currentTimeMillis() / 1000 ) - expireAt > 60 ) {
            SpiderDebug.log( ByteStrings.decode(new byte[]{},
                    new byte[]{}) + ret);
            return ret;
            } else { largeCache.remove(url); }
            } else return ret;
            }
            SpiderDebug.log( ByteStrings.decode(new byte[]{},new byte[]{}) + vid +  ByteStrings.decode(new byte[]{},
                    new byte[]{}) + url);
            JsonObject body = new JsonObject();
            body.addProperty( ByteStrings.decode(new byte[]{}, new byte[]{}), vid);
            body.addProperty( ByteStrings.decode(new byte[]{}, new byte[]{}), url);
            body.addProperty( ByteStrings.decode(new byte[]{}, new byte[]{}), 60 * 10);

            ret = requestWithHeaders( ByteStrings.decode(new byte[]{}, new byte[]{}), 
                    body.toString(), vid, true, params);

            SpiderDebug.log( ByteStrings.decode(new byte[]{}, new byte[]{}) + ret);
            ret = new Gson().fromJson(ret, TokenResponse.class).getToken();
            if(TextUtils.isEmpty(ret)) {
                SpiderDebug.log( ByteStrings.decode(new byte[]{},
                        new byte[]{}));
                return "";
            }
            if(!ret.contains( ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                for(int i = 0; i < 2; i++) {
                    String ret2 = HttpClient.fetch(ret, baseParams());
                    if(TextUtils.isEmpty(ret2)) break;
                     else ret = ret2;
                    if( ret.contains( ByteStrings.decode(new byte[]{},
                            new byte[]{}) )) break;
                }
            }
            if( ret.contains( ByteStrings.decode(new byte[]{},
                    new byte[]{}) )) {
                this.expireAt = Long.parseLong(new android.net.UrlQuerySanitizer(ret)
                        .getValue( ByteStrings.decode(
                        new byte[]{}, new byte[]{}))) - ( 60 * 10 ) - ( System.currentTimeMillis() / 1000 );
                SpiderDebug.log( ByteStrings.decode(new byte[]{},
                        new byte[]{}) + this.expireAt);
            }
            largeCache.put(url, ret);
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public final VodItem buildDetail(String vodId,
                                String path, String id) {
        try {
            int cnt = 0;
        // Wait up to five seconds for the client to become available.
        while (cnt < 10 && client == null) {
            SystemClock.sleep(500);
            cnt = cnt + 1;
        }
        refreshCache(path);
            JsonObject body = new JsonObject();
            body.addProperty( ByteStrings.decode(
                    new byte[]{},
                    new byte[]{}),
                    path);

            String json = requestWithRetry( ByteStrings.decode(new byte[]{},
                    new byte[]{}), body);
            Config config = new Gson().fromJson(json, Config.class);

            ArrayList<Episode> items = new ArrayList<>();
            ArrayList<String> xyqIds = new ArrayList<>();
            // Entries collected from the chosen listing go into `items`, and the other playable
            // references go into the second list. joinMatchingItems later pairs those references
            // with episode names.
            parseDefault(path, new Episode(pickUrl(id, config)), items, xyqIds);

            // Counts names by the first group of StringUtil2.pattern. Groups with four or fewer
            // entries are dropped. singleGroup is set when at most one group remains, and
            // smallList when there are ten items or fewer. For example, 12 items split 6/6 between
            // two groups leave both flags false.
            HashMap<String, Integer> nameCounts = new HashMap<>();
            int totalItemCount = 0;
            for (Episode item : items) {
                String name_  = item.getName();
                Matcher matcher = StringUtil2.pattern.matcher( name_ );
                if (matcher.find()) {
                    String key_ = matcher.group(1);
                    Integer count = nameCounts.get(key_);
                    if (count == null) count = 0;
                    nameCounts.put(key_, ++count);
                }
                ++totalItemCount;
            }

            for (String nameKey : new ArrayList<>(nameCounts.keySet())) {
               Integer count = nameCounts.get(nameKey);
               if (count <= 4) nameCounts.remove(nameKey);
            }
            if( nameCounts.size() <= 1 ) StringUtil2.singleGroup = true;
            else StringUtil2.singleGroup = false;

            if( totalItemCount <= 10 ) StringUtil2.smallList = true;
            else StringUtil2.smallList = false;

            // Items are sorted by their own ordering before names are built, so every source lists
            // the episodes in the same order.
            Collections.sort(items);
            ArrayList<String> froms = buildUrls("");
            ArrayList<String> tos = new ArrayList<>();
            ArrayList<String> names = new ArrayList<>();

            for (Episode item : items) {
                String recId = item.getName();
                names.add(item.getTitle() + 
                ByteStrings.decode(new byte[]{}, new byte[]{}) +
                        path + ByteStrings.decode(new byte[]{},
                        new byte[]{}) +
                        item.getUrl() + joinMatchingItems(recId, xyqIds));
            }

            // Each source from buildUrls gets the same joined episode list, so the number of play
            // lists equals the number of sources.
            for (int i = 0; i < froms.size(); i++) {
                tos.add(TextUtils.join( ByteStrings.decode(
                        new byte[]{},new byte[]{}), names));
            }

            VodItem item = new VodItem();
            item.setId(vodId);
            item.setContent(vodId);
            item.setPic(config.getPic());
            item.setName(config.getName());
            item.setPlayUrl(TextUtils.join( ByteStrings.decode(new byte[]{},new byte[]{}), tos));
            item.setPlayFrom(TextUtils.join( ByteStrings.decode(new byte[]{},new byte[]{}), froms));
            item.setRemarks( ByteStrings.decode(new byte[]{}, new byte[]{}));
            return item;
        } catch (Exception e) {
            e.printStackTrace();
            return new VodItem();
        }
    }

    /**
     * Three outcomes are possible. A params[0] with the skip prefix gives an empty URL. A token
     * with either proxy prefix gives a single proxy URL with the jx flag and subtitles from the
     * items. Anything else is built by buildResponse. Any exception also produces an empty URL.
     */
    public final String resolvePlayer(String token, String[] params) {
        try {
            if(params[0].startsWith(
                    ByteStrings.decode(new byte[]{},new byte[]{}) )) {
                VodResponse response = new VodResponse();
                response.setUrl("");
                return response.toString();
            }

            try {
                if(dialog != null) dialog.dismiss();
            } catch (Exception ignored) { }

            if( token.startsWith(
                    ByteStrings.decode(new byte[]{},new byte[]{}) ) ||
            token.startsWith( ByteStrings.decode(new byte[]{},new byte[]{}) ) ) {
                String proxyUrl = buildProxyUrl(page, params[0], params[1]);
                VodResponse response = new VodResponse();
                response.setUrl(proxyUrl);
                response.enableJx();
                response.setSubs(parseItems(params));
                response.setHeaderMap(baseParams());
                return response.toString();
            }
            return buildResponse(params);
        } catch (Exception e) {
            e.printStackTrace();
            VodResponse response = new VodResponse();
            response.setUrl("");
            return response.toString();
        }
    }

    private void dismissDialog() {
        try { if (inputDialog != null) inputDialog.dismiss(); } catch (Exception e) {}
    }

    /**
     * The proxy mode is chosen as follows. With proxy mode on and maxRetries above 1, maxRetries
     * is used with the flag false. Otherwise in proxy mode, 0 is used with the flag true. When
     * either Init flag is set, `page` is used. Otherwise the value is 10. Every case uses a 128 ×
     * 1024 = 131072 buffer argument.
     */
    public final String fetchPage(String[] params) {
        if (params[0].startsWith(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
            VodResponse emptyResponse = new VodResponse();
            emptyResponse.setUrl("");
            return emptyResponse.toString();
        } else {
            try {
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Exception e) {}
        }
        DialogHolder instance = DialogHolder.getInstance();
        String target = params[0];
        String param = params[1];
        int i = this.page;
        StringBuilder sb = new StringBuilder();
        sb.append(Proxy.getReflectionUrl());
        Builders.appendWith(new byte[]{}, new byte[]{}, sb, param);
        String payload = BuilderText.appendAndGet(new byte[]{}, new byte[]{}, sb, target);
        String proxyUrl;
        if (instance.useProxy) {
            int retryCount = instance.maxRetries;
            if (retryCount > 1) {
                proxyUrl = com.github.ralmelia.parser.merge.download.ProxyHandler.buildProxyUrl(payload, retryCount, "", 128*1024, false);
            } else {
                proxyUrl = com.github.ralmelia.parser.merge.download.ProxyHandler.buildProxyUrl(payload, 0, "", 128*1024, true);
            }
        } else if (Init.initialized || Init.reachable) {
            proxyUrl = com.github.ralmelia.parser.merge.download.ProxyHandler.buildProxyUrl(payload, i, "", 128*1024, false);
        } else {
            proxyUrl = com.github.ralmelia.parser.merge.download.ProxyHandler.buildProxyUrl(payload, 10, "", 128*1024, false);
        }
        VodResponse resp = new VodResponse();
        resp.setUrl(proxyUrl);
        resp.enableParse();
        resp.setSubs(parseItems(params));
        resp.setHeaderMap(baseParams());
        return resp.toString();
    }

    /**
     * Loads the config first when the auth token is empty. It then takes the link from getToken,
     * downloads and decodes it, and returns status 200, a type and the bytes. Checked exceptions
     * are rethrown unchecked.
     */
    public final Object[] prefetch(Map<String, String> params) {
        try {
        String key = params.get(ByteStrings.decode(new byte[]{}, new byte[]{}));
        String id = params.get(ByteStrings.decode(new byte[]{}, new byte[]{}));
        if (client.getAuth().getToken().isEmpty()) {
            loadConfig(false);
        }
        String token = getToken(id, key);
        byte[] data = com.github.ralmelia.parser.merge.search.StringUtil2.decodeBytes(com.github.ralmelia.parser.merge.tls.HttpClient.get(token, buildParams()).body().bytes());
        return new Object[]{200, ByteStrings.decode(new byte[]{}, new byte[]{}), new ByteArrayInputStream(data)};
        } catch (Throwable th) { throw rethrowUnchecked(th); }
    }

    public final Object[] serveProxy(Map<String, String> params) {
        try {
        // While the input dialog is open, no proxy response is produced and the caller gets null.
        if (inputDialog != null && inputDialog.isShowing()) {
            return null;
        }
        String reason = params.get(ByteStrings.decode(new byte[]{}, new byte[]{}));
        String intent = params.get(ByteStrings.decode(new byte[]{}, new byte[]{}));
        String playKey = params.get(ByteStrings.decode(new byte[]{}, new byte[]{}));
        String responseKey = params.get(ByteStrings.decode(new byte[]{}, new byte[]{}));
        String responseType = params.get(ByteStrings.decode(new byte[]{}, new byte[]{}));
        String tier = params.get(ByteStrings.decode(new byte[]{}, new byte[]{}));
        String result = "";
        // `tier` selects the work. One value returns a rebuilt playlist directly. Two values fetch
        // a link through fetchToken or getToken. One value returns a stored segment URL, which is
        // rebuilt first when it is about to expire.
        if (ByteStrings.decode(new byte[]{}, new byte[]{}).equals(tier)) {
            String content = buildProxyPlaylist(playKey, responseType, reason);
            return new Object[]{200, ByteStrings.decode(new byte[]{}, new byte[]{}), new ByteArrayInputStream(content.getBytes())};
        } else if (ByteStrings.decode(new byte[]{}, new byte[]{}).equals(tier)) {
            result = fetchToken(playKey, responseType);
        } else if (ByteStrings.decode(new byte[]{}, new byte[]{}).equals(tier)) {
            result = getToken(playKey, responseType);
        } else if (ByteStrings.decode(new byte[]{}, new byte[]{}).equals(tier)) {
            // Rebuild the stored link when it expires within a minute
            lock.lock();
            try {
            Map topMap = (Map) entries.get(responseType);
            String stored = (String) topMap.get(responseKey);
            UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(stored);
            String endVal = sanitizer.getValue(ByteStrings.decode(new byte[]{}, new byte[]{}));
            boolean tokenExpired = false;
            if (!TextUtils.isEmpty(endVal)) {
                long endTime = Long.parseLong(endVal);
                long currentTime = System.currentTimeMillis() / 1000;
                // A stored URL without the expiry parameter is returned without a rebuild. With
                // the parameter, 60 seconds or less remaining triggers a rebuild of the whole
                // playlist, and the segment is then read from the new map.
                tokenExpired = (endTime - currentTime) <= 60;
            }
            if (tokenExpired) {
                buildProxyPlaylist(playKey, responseType, reason);
                stored = (String) ((Map) entries.get(responseType)).get(responseKey);
            }
            result = stored;
            } finally {
            lock.unlock();
            }
        }
        if (ByteStrings.decode(new byte[]{}, new byte[]{}).equals(intent)) {
            return new Object[]{};
        }
        // The keys are copied into a case-insensitive map, so the control parameters below are
        // removed whatever case the caller used. Only the remaining keys go to proxyResponse along
        // with the result.
        TreeMap map = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        Iterator iterator = params.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            String value = params.get(key);
            map.put(key, value);
        }
        map.remove(ByteStrings.decode(new byte[]{}, new byte[]{}));
        map.remove(ByteStrings.decode(new byte[]{}, new byte[]{}));
        map.remove(ByteStrings.decode(new byte[]{}, new byte[]{}));
        map.remove(ByteStrings.decode(new byte[]{}, new byte[]{}));
        map.remove(ByteStrings.decode(new byte[]{}, new byte[]{}));
        map.remove(ByteStrings.decode(new byte[]{}, new byte[]{}));
        map.remove(ByteStrings.decode(new byte[]{}, new byte[]{}));
        map.remove(ByteStrings.decode(new byte[]{}, new byte[]{}));
        map.remove(ByteStrings.decode(new byte[]{}, new byte[]{}));
        map.remove(ByteStrings.decode(new byte[]{}, new byte[]{}));
        return new Object[]{ByteStrings.proxyResponse(result, map)};
        } catch (Throwable th) { throw rethrowUnchecked(th); }
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static File getAccountFile() {
        return com.github.ralmelia.parser.merge.search.IoUtil.getFile(ByteStrings.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * Stores the message as the user's message, saves the account, shows the message and then
     * stops the scheduler and pending tasks.
     */
    private void handleFailure(String msg) {
        client.getUser().setMessage(msg);
        client.save();
        SpiderDebug.log(Strings.ByteStrings.decode(new byte[]{},
                new byte[]{}) + msg);
        Messenger.show(Strings.ByteStrings.decode(new byte[]{}, new byte[]{}) + msg);
        Init.execute(new ClearTask(this, 3));
        cancelTasks();
    }

    /**
     * Returns true only when an exception occurs; fetchToken treats true as a failure. A response
     * body of 10 characters or fewer changes nothing and returns false. For example, an update
     * 1000 seconds ago is under 1800, so the request is skipped.
     */
    private boolean refreshIfStale() {
        try {
            long current = System.currentTimeMillis() / 1000;
            // Skip the refresh if the last update is less than 30 minutes old
            if (current - client.getSync().getUpdatedAt() < 1800) {
                SpiderDebug.log(Strings.ByteStrings.decode(new byte[]{}, new byte[]{}));
                client.getSync().finish();
                return false;
            }
            SpiderDebug.log(Strings.ByteStrings.decode(new byte[]{}, new byte[]{}));
            String raw = requestWithRetry(
                    Strings.ByteStrings.decode(new byte[]{},
                            new byte[]{}), Strings.ByteStrings.decode(new byte[]{},
                            new byte[]{}), null, true);
            if (raw.length() > 10) {
                ConfigResult res = ConfigResult.parse(raw);
                if (res.getData().isEmpty()) {
                    Messenger.show(
                            Strings.ByteStrings.decode(new byte[]{}, new byte[]{}) + raw);
                    return false;
                } else {
                    client.setConfig(res);
                    client.getSync().setUpdatedAt(System.currentTimeMillis() / 1000);
                    client.save();
                    client.getSync().finish();
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Draws the result's content into a 240 dp square bitmap, centered and cropped, inside a
     * dialog with a transparent window background. Cancel and dismiss listeners are attached. Any
     * failure is ignored, so no dialog appears.
     */
    private void showPreviewDialog(ApiResult res) {
        try {
            int size = Strings.ByteStrings.dpToPx(240);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
            ImageView imageView = new ImageView(Init.context());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(ImageUtil.createBitmap(size, res.getContent()));
            FrameLayout frame = new FrameLayout(Init.context());
            lp.gravity = Gravity.CENTER;
            frame.addView(imageView, lp);
            inputDialog = new AlertDialog.Builder(Init.getActivity())
                    .setView(frame)
                    .setOnCancelListener(new PollingCancelListener(this))
                    .setOnDismissListener(
                            new DismissListener(0, this))
                    .show();
            inputDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Messenger.show(Strings.ByteStrings.decode(new byte[]{},
                    new byte[]{}));
        } catch (Exception ignored) {
        }
    }

    /**
     * A new map is returned on each call, so callers can add entries without changing the headers
     * of other requests.
     */
    public static HashMap baseParams() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(Strings.ByteStrings.decode(new byte[]{},
                new byte[]{}), Strings.ByteStrings.decode(new byte[]{},
                new byte[]{}));
        map.put(Strings.ByteStrings.decode(new byte[]{},
                new byte[]{}), Strings.ByteStrings.decode(new byte[]{},
                new byte[]{}));
        return map;
    }

    /**
     * Adds the device header and a fixed entry to the base headers, and adds the user token only
     * when the user has one.
     */
    private HashMap<String, String> buildParams() {
        HashMap<String, String> map = baseParams();
        map.put(Strings.ByteStrings.decode(new byte[]{}, new byte[]{}),
                Episode.headerValue());
        map.put(Strings.ByteStrings.decode(new byte[]{},
                new byte[]{}),
                Strings.ByteStrings.decode(new byte[]{}, new byte[]{}));
        if (client.getUser().hasToken()) {
            map.put(Strings.ByteStrings.decode(new byte[]{}, new byte[]{}),
                    client.getUser().getToken());
        }
        return map;
    }

    private void startReload() {
        Init.run(new ClearTask(this, 4));
    }

    public static HashMap emptyParams() {
        HashMap map = new HashMap();
        map.put(Strings.ByteStrings.decode(new byte[]{},
                new byte[]{}), Strings.ByteStrings.decode(new byte[]{},
                new byte[]{}));
        return map;
    }

    /**
     * shutdownNow interrupts the running LoadTask and drops any future runs before ClearTask(this,
     * 5) is scheduled.
     */
    private void cancelTasks() {
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
        Init.run(new ClearTask(this, 5));
    }

    /**
     * A non-empty url wins. A config without items gives "". Otherwise the first item supplies its
     * own URL when its type matches, and a fixed value when it does not.
     */
    private static String pickUrl(String url, Config cfg) {
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        if (cfg.getItems().isEmpty()) {
            return "";
        }
        Episode src = cfg.getItems().get(0);
        return src.getType().equals(Strings.ByteStrings.decode(new byte[]{}, new byte[]{}))
                ? src.getUrl()
                : Strings.ByteStrings.decode(new byte[]{}, new byte[]{});
    }

    /**
     * An item matches when its key equals the requested key or the value the headers table maps it
     * to. Without a match the preferred keys are tried in order, and then the first item is taken.
     * An empty list makes get(0) throw, which buildPlayUrls turns into "".
     */
    private String pickSite(String key, List<SiteItem> items) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getKey().equals(headers.get(key))
                    || items.get(i).getKey().equals(key)) {
                return items.get(i).getUrl();
            }
        }
        // No direct match: try the preferred keys in order, else take the first item
        List<String> preferred = Arrays.asList(
            new String[]{}
        );
        for (int idx = 0; idx < preferred.size(); idx++) {
            for (int j = 0; j < items.size(); j++) {
                if (items.get(j).getKey().equals(preferred.get(idx))) {
                    return items.get(j).getUrl();
                }
            }
        }
        return items.get(0).getUrl();
    }

    /**
     * Returns true, after showing a message and resetting the account state, only when the text
     * contains the marker.
     */
    private boolean handleRedirect(String text) {
        if (!text.contains(Strings.ByteStrings.decode(new byte[]{}, new byte[]{}))) {
            return false;
        }
        Messenger.show(Strings.ByteStrings.decode(new byte[]{}, new byte[]{}));
        client.getState().reset();
        return true;
    }

    /**
     * Starts collection from the first page, since an empty token means no page token is sent.
     */
    private void parseDefault(String raw, Episode src,
                              ArrayList<Episode> siteList, ArrayList<String> danmuList) {
        collectEntries(raw, src, siteList, danmuList,
                "");
    }

    private void resetState() {
        cancelTasks();
    }

    public static void cancelAll(DialogHolder self) {
        self.cancelTasks();
    }

    public static void triggerRefresh(DialogHolder self) {
        self.removeInvalidUrls();
    }

    public static void forceLoad(DialogHolder self) {
        self.loadConfig(true);
    }

    public static void clearPending(DialogHolder self) {
        self.dismissDialog();
    }

    public static void forceRefresh(DialogHolder self) {
        self.removeInvalidUrls();
    }

    /**
     * Runs when it gets the lock or is forced. It waits up to three seconds for the user's source
     * URL, falls back to baseUrl, and resolves an indirect address by fetching it. An empty params
     * result is thrown so that the catch block cancels tasks and schedules a reload. A timeout
     * resets the state and returns false.
     */
    private boolean loadConfig(boolean force) {
        if (cacheLock.tryLock() || force) {
            try {
                SpiderDebug.log(Strings.ByteStrings.decode(new byte[]{}, new byte[]{}));
                int retries = 3;
                while (retries-- > 0 && TextUtils.isEmpty(client.getUser().getSourceUrl())) {
                    try {
                        SystemClock.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                        SpiderDebug.log(Strings.ByteStrings.decode(new byte[]{}, new byte[]{}) + e.toString());
                    }
                }
                JsonObject body = new JsonObject();
                String sourceUrl = client.getUser().getSourceUrl();
                SpiderDebug.log(Strings.ByteStrings.decode(new byte[]{}, new byte[]{}) + sourceUrl + Strings.ByteStrings.decode(new byte[]{}, new byte[]{}) + baseUrl);
                if (sourceUrl.isEmpty()) {
                    sourceUrl = baseUrl;
                }
                if (TextUtils.isEmpty(sourceUrl)) {
                    Messenger.show(Strings.ByteStrings.decode(new byte[]{}, new byte[]{}));
                    return false;
                }
                if (sourceUrl.startsWith(Strings.ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                    sourceUrl = HttpClient.fetch(sourceUrl).trim();
                }
                if (TextUtils.isEmpty(sourceUrl)) {
                    Messenger.show(Strings.ByteStrings.decode(new byte[]{}, new byte[]{}));
                    return false;
                }
                body.addProperty(Strings.ByteStrings.decode(new byte[]{}, new byte[]{}), sourceUrl);
                body.addProperty(Strings.ByteStrings.decode(new byte[]{}, new byte[]{}), Strings.ByteStrings.decode(new byte[]{}, new byte[]{}));
                String raw = requestWithRetry(
                        Strings.ByteStrings.decode(new byte[]{}, new byte[]{}), body);
                if (raw.length() > 10) {
                    SpiderDebug.log(Strings.ByteStrings.decode(new byte[]{}, new byte[]{}) + raw);
                    Params params = Params.parse(raw);
                    if (params.getData().isEmpty()) {
                        Messenger.show(Strings.ByteStrings.decode(new byte[]{}, new byte[]{}) + raw);
                        throw new Exception(raw);
                    }
                    client.setParams(params);
                }
                return true;
            } catch (Exception e) {
                if (e instanceof TimeoutException) {
                    resetState();
                    return false;
                }
                e.printStackTrace();
                cancelTasks();
                startReload();
                return true;
            } finally {
                // Block until the session has been populated
                while (client.getUser().getAuth().isEmpty()) {
                    SystemClock.sleep(250);
                }
                // A forced call can reach this point without holding the lock. unlock then throws
                // IllegalMonitorStateException, which is swallowed.
                try {
                    cacheLock.unlock();
                } catch (Exception ignored) {
                }
            }
        }
        return false;
    }

    /**
     * True means the caller should retry. Any of four markers reloads the config. With a non-empty
     * key, either of two markers reloads that key's settings. If none of three sign-in markers is
     * present, the body goes to handleError and the method returns false. Otherwise the user signs
     * in again.
     */
    private boolean dispatch(String body, String content) {
        if (!body.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))
                && !body.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))
                && !body.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))
                && !body.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
            if (!TextUtils.isEmpty(content)
                    && (body.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))
                    || body.contains(ByteStrings.decode(new byte[]{}, new byte[]{})))) {
                return refreshCache(content);
            }
            if (!body.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))
                    && !body.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))
                    && !body.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                handleError(body);
                return false;
            }
            return authenticate(content);
        }
        return loadConfig(false);
    }

    /**
     * Each of up to three rounds makes a new Signer key pair and signs a message made of the
     * device id, the user id and 0. It then sends the encoded public key and stops early when the
     * reply has the success marker. Without that marker it throws, and the signature is cleared
     * before returning false.
     */
    private boolean authenticate(String obj) {
        try {
            String result = "";
            for (int i = 0; i < 3; i++) {
                SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}));
                Signer signer = new Signer();
                String signature = ByteStrings.decode(new byte[]{}, new byte[]{})
                        + Encoding.encode(signer.getPublicKey().getPoint().getEncoded());
                String sign = Encoding.encode(Tools.sign(ByteStrings.decode(new byte[]{}, new byte[]{})
                        + this.client.getSession().getDeviceId()
                        + ByteStrings.decode(new byte[]{}, new byte[]{})
                        + this.client.getSession().getUserId()
                        + ByteStrings.decode(new byte[]{}, new byte[]{})
                        + 0, signer).getSignature().toByteArray());
                // Only the last 128 characters of the signature are kept.
                sign = sign.substring(sign.length() - 128) + ByteStrings.decode(new byte[]{}, new byte[]{});
                this.client.getSession().setSignature(sign);
                JsonObject signRequestParams = new JsonObject();
                signRequestParams.addProperty(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
                signRequestParams.addProperty(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
                signRequestParams.addProperty(ByteStrings.decode(new byte[]{}, new byte[]{}), 0);
                signRequestParams.addProperty(ByteStrings.decode(new byte[]{}, new byte[]{}), signature);
                result = fetchWithRetry(ByteStrings.decode(new byte[]{}, new byte[]{}), signRequestParams.toString(), obj, false);
                SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}) + this.client.getSession().getDeviceId() + ByteStrings.decode(new byte[]{}, new byte[]{}) +
                        this.client.getSession().getUserId() + ByteStrings.decode(new byte[]{}, new byte[]{}) + signRequestParams + ByteStrings.decode(new byte[]{}, new byte[]{}) + result);
                if (result.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))) break;
            }
            if (!TextUtils.isEmpty(result)) {
                if (result.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                    this.client.save();
                    return true;
                } else {
                    throw new Exception(result);
                }

            } else {
                throw new Exception(result);
            }
        } catch (Exception e) {
            this.client.getSession().setSignature("");
            SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}) + e);
            return false;
        }
    }

    /**
     * Does nothing unless the content carries the marker. When it does, the session is cleared and
     * saved, and the config is reloaded.
     */
    private void handleError(String content) {
        if (!content.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))) return;
        Messenger.show(ByteStrings.decode(new byte[]{}, new byte[]{}));
        this.client.getSession().clear();
        this.client.save();
        loadConfig(false);
    }

    public static void applyParamsOf(DialogHolder holder, Params target) {
        holder.applyParams(target);
    }

    /**
     * Uses the account's token or, failing that, the static fallback token. The path is "" when
     * playUrl does not end with the first marker but does end with the second, and the fixed path
     * otherwise.
     */
    private boolean checkAccount() {
        String currentToken = this.client.getAuth().getToken();
        if (TextUtils.isEmpty(currentToken)) {
            currentToken = token;
        }
        SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}) + currentToken);
        if (TextUtils.isEmpty(currentToken)) {
            Messenger.show(ByteStrings.decode(new byte[]{}, new byte[]{}));
            return false;
        }

        SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}));

        JsonObject tokenObj = new JsonObject();
        tokenObj.addProperty(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        tokenObj.addProperty(ByteStrings.decode(new byte[]{}, new byte[]{}), currentToken);
        return fetchAndStore(!playUrl.endsWith(ByteStrings.decode(new byte[]{}, new byte[]{}))
                && playUrl.endsWith(ByteStrings.decode(new byte[]{}, new byte[]{})) ? ""
                : ByteStrings.decode(new byte[]{}, new byte[]{}), tokenObj);
    }

    /**
     * A value with the prefix marker is reduced to the extracted text. The parsed params replace
     * `target` in the account list, and `target` is also updated in place so that callers holding
     * it see the new values. A short response returns true without changes. An exception cancels
     * tasks but still returns true.
     */
    private boolean applyParams(Params target) {
        try {
            String paramsJson;
            int count = 3;
            SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}));
            // Wait up to three seconds for the value to be filled in.
            while (count-- > 0 && TextUtils.isEmpty(target.getValue())) {
                try {
                    SystemClock.sleep(1000);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}) + ex.toString());
                }
            }
            JsonObject paramsRequest = new JsonObject();
            paramsJson = target.getValue();
            SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}) + paramsJson);

            if (TextUtils.isEmpty(paramsJson)) {
                Messenger.show(ByteStrings.decode(new byte[]{}, new byte[]{}));
                return false;
            } else {
                if (paramsJson.startsWith(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                    paramsJson = TextTools.extract(paramsJson).trim();
                    if (TextUtils.isEmpty(paramsJson)) {
                        Messenger.show(ByteStrings.decode(new byte[]{}, new byte[]{}));
                        return false;
                    }
                }

                paramsRequest.addProperty(ByteStrings.decode(new byte[]{}, new byte[]{}), paramsJson);
                paramsRequest.addProperty(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
                paramsJson = requestWithRetry(ByteStrings.decode(new byte[]{}, new byte[]{}), paramsRequest);

                if (paramsJson.length() > 10) {
                    SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}) + paramsJson);
                    Params parsedParams = Params.fromJson(paramsJson);
                    if (parsedParams.getItems().isEmpty()) {
                        Messenger.show(
                                ByteStrings.decode(new byte[]{}, new byte[]{}) + paramsJson
                        );
                        throw new Exception(paramsJson);
                    }
                    this.client.getParams().remove(target);
                    this.client.getParams().add(parsedParams);
                    target.setValue(parsedParams.getValue());
                    target.setItems(parsedParams.getItems());
                    return true;
                } else return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            cancelTasks();
            return true;
        }
    }

    /**
     * A value that cannot be parsed, or that falls outside 0..256, becomes 32. A stored preference
     * of 0 or more then overrides it. For example, "300" gives 32, unless a saved value of 0 or
     * more exists.
     */
    public final void parsePage(String value) {
        try {
            this.page = Integer.parseInt(value);
        } catch (Exception e) {
            this.page = 32;
        }
        if (page < 0 || page > 256) this.page = 32;
        int saved = Integer.parseInt(Tools.getString(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{})));
        if (saved >= 0) this.page = saved;
    }

    public static void cancelSession(DialogHolder holder) {
        holder.cancelTasks();
    }

    public final void setHost(String str) {
        this.currentKey = str;
    }

    public final String host() {
        return currentKey;
    }

    public final String getServerUrl() {
        return host();
    }

    /**
     * Every `break done` jumps to the single Init.execute(task) and return below. ClearTask(this,
     * 0) is therefore scheduled once on each path, and the Throwable handler covers escapes. With
     * no token anywhere the result is "". A cached link is returned while it has more than 60
     * seconds of margin.
     */
    public final String fetchToken(String shareId, String fileId) {
        String key;
        Runnable task;
        try {
            done:
            try {
                SpiderDebug.log(Strings.ByteStrings.decode(new byte[0], new byte[0]) + fileId + Strings.ByteStrings.decode(new byte[0], new byte[0]) + shareId);
                if (client.getUser().getToken().isEmpty() && TextUtils.isEmpty(token)) {
                    task = new ClearTask(this, 0);
                    key = "";
                    break done;
                }
                key = mediumCache.get(fileId + Strings.ByteStrings.decode(new byte[0], new byte[0]));
                if (!TextUtils.isEmpty(key)) {
                    if (!key.contains(Strings.ByteStrings.decode(new byte[0], new byte[0]))) {
                        task = new ClearTask(this, 0);
                        break done;
                    }
                    UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(key);
                    // cached entry is still valid for more than a minute
                    if (Long.parseLong(sanitizer.getValue(Strings.ByteStrings.decode(new byte[0], new byte[0]))) - (System.currentTimeMillis() / 1000) - this.expireAt > 60) {
                        SpiderDebug.log(Strings.ByteStrings.decode(new byte[0], new byte[0]) + key);
                        task = new ClearTask(this, 0);
                        break done;
                    } else {
                        mediumCache.remove(fileId + Strings.ByteStrings.decode(new byte[0], new byte[0]));
                    }
                }
                // A true result means the config refresh threw, which is turned into a failure
                // that returns "".
                if (refreshIfStale()) {
                    throw new Exception(Strings.ByteStrings.decode(new byte[0], new byte[0]));
                }
                try {
                    SystemClock.sleep(1000);
                } catch (Exception unused) {
                }
                refreshCache(shareId);
                SpiderDebug.log(Strings.ByteStrings.decode(new byte[0], new byte[0]) + fileId);
                String copyId = fetchResult(shareId, fileId);
                if (!TextUtils.isEmpty(copyId)) {
                    Init.execute(new DelayedTask(this, copyId, 0));
                    SystemClock.sleep(1000);
                }
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty(Strings.ByteStrings.decode(new byte[0], new byte[0]), copyId);
                jsonObject.addProperty(Strings.ByteStrings.decode(new byte[0], new byte[0]), client.getDevice().getId());
                jsonObject.addProperty(Strings.ByteStrings.decode(new byte[0], new byte[0]), Integer.valueOf(900));
                String body = requestWithRetry(2, Strings.ByteStrings.decode(new byte[0], new byte[0]), jsonObject.toString());
                SpiderDebug.log(Strings.ByteStrings.decode(new byte[0], new byte[0]) + body);
                key = TokenResponse.parse(body).getUrl();
                if (TextUtils.isEmpty(key)) {
                    SpiderDebug.log(Strings.ByteStrings.decode(new byte[0], new byte[0]));
                    task = new ClearTask(this, 0);
                    key = "";
                    break done;
                }
                if (!key.contains(Strings.ByteStrings.decode(new byte[0], new byte[0]))) {
                    for (int i = 0; i < 2; i++) {
                        String result = HttpClient.getLocation(key, baseParams());
                        if (TextUtils.isEmpty(result)) {
                            break;
                        }
                        key = result;
                        if (result.contains(Strings.ByteStrings.decode(new byte[0], new byte[0]))) {
                            break;
                        }
                    }
                }
                if (key.contains(Strings.ByteStrings.decode(new byte[0], new byte[0]))) {
                    UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(key);
                    // This uses a 900-second margin instead of 600. For example, a link valid
                    // until now + 1800 gives expireAt = 900, so the cached copy is reused for
                    // about 840 seconds.
                    this.expireAt = Long.parseLong(sanitizer.getValue(Strings.ByteStrings.decode(new byte[0], new byte[0]))) - 900 - (System.currentTimeMillis() / 1000);
                    SpiderDebug.log(Strings.ByteStrings.decode(new byte[0], new byte[0]) + this.expireAt);
                }
                mediumCache.put(fileId + Strings.ByteStrings.decode(new byte[0], new byte[0]), key);
                task = new ClearTask(this, 0);
            } catch (Exception e) {
                e.printStackTrace();
                task = new ClearTask(this, 0);
                key = "";
            }
        } catch (Throwable th) {
            Init.execute(new ClearTask(this, 0));
            throw th;
        }
        Init.execute(task);
        return key;
    }

    /**
     * Uses the same rules as parsePage with a default of 10. Unparsable values, negative values
     * and values above 256 become 10, and a stored preference of 0 or more overrides the result.
     */
    public final void setRetryLimit(String value) {
        try {
            this.maxRetries = Integer.parseInt(value);
        } catch (Exception e) {
            this.maxRetries = 10;
        }
        if (this.maxRetries < 0) {
            this.maxRetries = 10;
        } else {
            if (this.maxRetries > 256) {
                this.maxRetries = 10;
            }
        }
        int saved = Integer.parseInt(PrefUtil.getString(Strings.ByteStrings.decode(new byte[0], new byte[0]), Strings.ByteStrings.decode(new byte[0], new byte[0])));
        if (saved >= 0) {
            this.maxRetries = saved;
        }
    }

    public final void setPlayLines(String lines) {
        playLines = lines;
    }

    public final String getLastResult() {
        return this.keyword;
    }

    /**
     * Performs a blocking GET on the calling thread, then hands launchIntent for the parsed result
     * to Init.run.
     */
    public final void refreshInBackground() {
        String configUrl = Strings.ByteStrings.decode(new byte[0], new byte[0]);
        String configJson = HttpClient.getString(configUrl);
        ApiResult settingsResult = ApiResult.fromJson(configJson).getData().getResult();
        Init.run(() -> launchIntent(this, configJson, settingsResult));
    }

    public final Object[] buildResponse() {
        return new Object[]{200, Strings.ByteStrings.decode(new byte[0], new byte[0]), new ByteArrayInputStream(client.getProfile().getContent().getBytes())};
    }

    /**
     * True only when enabled is set and the stored boolean preference is false.
     */
    public final boolean isAuthorized() {
        return this.enabled && !PrefUtil.getBoolean(Strings.ByteStrings.decode(new byte[0], new byte[0]));
    }

    public final boolean isReady() {
        return this.ready;
    }

    public final boolean isLocalOnly() {
        return isReady();
    }

    /**
     * Cached results are keyed by a prefix plus the key. An entry without the expiry parameter
     * gets expiry 0, which for any non-negative expireAt falls under the 60-second threshold and
     * is refetched. Holding `lock` across fetchToken makes concurrent callers wait for a single
     * fetch. The body is the link, a separator and expireAt.
     */
    public final Object[] serveRequest(Map<String, String> params) {
        try {
            String key = params.get(Strings.ByteStrings.decode(new byte[0], new byte[0]));
            String name = params.get(Strings.ByteStrings.decode(new byte[0], new byte[0]));
            lock.lock();
            String item = parseCache.get(Strings.ByteStrings.decode(new byte[0], new byte[0]) + key);
            if (!TextUtils.isEmpty(item)) {
                UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(item);
                long parseExpireExpr;
                if (item.contains(Strings.ByteStrings.decode(new byte[0], new byte[0]))) {
                    parseExpireExpr = Long.parseLong(sanitizer.getValue(Strings.ByteStrings.decode(new byte[0], new byte[0])));
                    SpiderDebug.log(Strings.ByteStrings.decode(new byte[0], new byte[0]) + parseExpireExpr);
                } else {
                    parseExpireExpr = 0L;
                }
                // drop entries that expire within a minute
                if (parseExpireExpr - (System.currentTimeMillis() / 1000) - this.expireAt < 60) {
                    item = null;
                }
            }
            if (item == null) {
                item = fetchToken(name, key);
                if (!TextUtils.isEmpty(item)) {
                    parseCache.put(Strings.ByteStrings.decode(new byte[0], new byte[0]) + key, item);
                }
            }
            SpiderDebug.log(Strings.ByteStrings.decode(new byte[0], new byte[0]) + item);
            String mark = item + Strings.ByteStrings.decode(new byte[0], new byte[0]) + this.expireAt;
            return new Object[]{200, Strings.ByteStrings.decode(new byte[0], new byte[0]), new ByteArrayInputStream(mark.getBytes())};
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            lock.unlock();
        }
    }

    /**
     * The cache is keyed by url. On a miss, the list starts with the getToken link and, once
     * `initialized` is set, adds one signed link for each params entry. The list is joined with a
     * separator and cached only when non-empty. The body appends expireAt after a separator.
     */
    public final Object[] serveCached(Map<String, String> query) {
        try {
            String url = query.get(ByteStrings.decode(new byte[]{}, new byte[]{}));
            String ua = query.get(ByteStrings.decode(new byte[]{}, new byte[]{}));
            lock.lock();
            String urls = parseCache.get(url);
            if (!TextUtils.isEmpty(urls)) {
                UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(urls);
                long expire = 0;
                if (urls.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                    expire = Long.parseLong(sanitizer.getValue(ByteStrings.decode(new byte[]{}, new byte[]{})));
                    SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}) + expire);
                }
                // drop the cached entry when it expires within a minute
                if (expire - System.currentTimeMillis() / 1000 - expireAt < 60)
                    urls = null;
            }
            if (urls == null) {
                String t1 = getToken(ua, url);
                List<String> resolvedList = new ArrayList<>();
                if (!TextUtils.isEmpty(t1)) resolvedList.add(t1);
                SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}) + Init.initialized + ByteStrings.decode(new byte[]{}, new byte[]{}) + Init.reachable + ByteStrings.decode(new byte[]{}, new byte[]{}) + client.getParamsList().size());
                if (Init.initialized) {
                    for (com.github.ralmelia.parser.merge.model.Params clientData : client.getParamsList()) {
                        SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}) + clientData.getName());
                        String t2 = getSignedToken(ua, url, clientData);
                        if (!TextUtils.isEmpty(t2)) resolvedList.add(t2);
                    }
                }
                urls = TextUtils.join(ByteStrings.decode(new byte[]{}, new byte[]{}), resolvedList);
                if (!TextUtils.isEmpty(urls)) parseCache.put(url, urls);
            }
            SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}) + urls);
            return new Object[]{200, ByteStrings.decode(new byte[]{}, new byte[]{}), new ByteArrayInputStream((urls + ByteStrings.decode(new byte[]{}, new byte[]{}) + expireAt).getBytes())};
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            lock.unlock();
        }
    }

    /**
     * buildPlayUrls returns "" on failure, and that still goes out with status 200 and an empty
     * body.
     */
    public final Object[] serveRendered(Map<String, String> query) {
        String url = query.get(ByteStrings.decode(new byte[]{}, new byte[]{}));
        String ua = query.get(ByteStrings.decode(new byte[]{}, new byte[]{}));
        String userToken = query.get(ByteStrings.decode(new byte[]{}, new byte[]{}));
        String result = buildPlayUrls(ua, url, userToken);
        return new Object[]{200, ByteStrings.decode(new byte[]{}, new byte[]{}), new ByteArrayInputStream(result.getBytes())};
    }

    /**
     * Looks up the segment by its index in extraParams. A missing URL, or one without the expiry
     * parameter, counts as expiry 0 and triggers a playlist rebuild. The segment is then streamed
     * from its absolute URL. Any exception gives null, and the lock is released once the stream is
     * opened.
     */
    public final Object[] serveStoredContent(Map<String, String> query) {
        ReentrantLock l = lock;
        try {
            String url = query.get(ByteStrings.decode(new byte[]{}, new byte[]{}));
            String ua = query.get(ByteStrings.decode(new byte[]{}, new byte[]{}));
            String token = query.get(ByteStrings.decode(new byte[]{}, new byte[]{}));
            String ts = query.get(ByteStrings.decode(new byte[]{}, new byte[]{}));
            l.lock();
            String contentUrl = (String) extraParams.get(token);
            long expire = 0;
            if (!TextUtils.isEmpty(contentUrl) && contentUrl.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(contentUrl);
                expire = Long.parseLong(sanitizer.getValue(ByteStrings.decode(new byte[]{}, new byte[]{})));
            }
            // refresh the stored link when it expires within a minute
            if (expire - System.currentTimeMillis() / 1000 - expireAt <= 60) {
                buildPlayUrls(ua, url, ts);
                contentUrl = (String) extraParams.get(token);
            }
            return new Object[]{200, ByteStrings.decode(new byte[]{}, new byte[]{}), HttpClient.get(contentUrl, baseParams()).body().byteStream()};
        } catch (Exception e) {
            return null;
        } finally {
            l.unlock();
        }
    }

    public final Object[] serveWaiting(Map<String, String> query) {
        try {
            String url = query.get(ByteStrings.decode(new byte[]{}, new byte[]{}));
            String ua = query.get(ByteStrings.decode(new byte[]{}, new byte[]{}));
            // A repeated url within three seconds does not start another task. A new url, or the
            // same url after more than three seconds, updates both fields.
            if (!url.equals(lastUrl) || System.currentTimeMillis() / 1000 - lastRequestTime > 3) {
                lastUrl = url;
                lastRequestTime = System.currentTimeMillis() / 1000;
                Init.execute(!TextUtils.isEmpty(ua) && ua.equals(ByteStrings.decode(new byte[]{}, new byte[]{})) ? new DelayedTask(this, url, 2) : new ActionTask(this, url, 0));
            }
            // Whether or not a task started, the caller waits 10 seconds and then gets status 404
            // with a fixed body.
            SystemClock.sleep(10000);
            return new Object[]{404, ByteStrings.decode(new byte[]{}, new byte[]{}), new ByteArrayInputStream(new String(ByteStrings.decode(new byte[]{}, new byte[]{})).getBytes())};
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final void setVerbose(boolean log) {
        this.ready = log;
    }

    public final void setReferer(String referer) {
        this.keyword = referer;
    }

    public final void setEnabled(boolean useProxy) {
        this.enabled = useProxy;
    }

    /**
     * A mode saved in the account config overrides the argument. The argument is used only when no
     * mode is saved.
     */
    public final void setUseProxy(boolean useProxy) {
        this.useProxy = !TextUtils.isEmpty(client.getConfig().getMode()) ? client.getConfig().getMode().equals(ByteStrings.decode(new byte[]{}, new byte[]{})) : useProxy;
    }

    /**
     * The first call saves the given URL into the account config. Later calls keep the saved URL
     * and ignore the argument.
     */
    public final void setPlayUrl(String playUrl) {
        if (TextUtils.isEmpty(client.getConfig().getPlayUrl())) {
            this.playUrl = playUrl;
            client.getConfig().setPlayUrl(playUrl);
            client.save();
        } else {
            this.playUrl = client.getConfig().getPlayUrl();
        }
    }

    /**
     * The cast to T is erased, so the throwable is rethrown as it is without a checked-exception
     * declaration. The method never returns, and the return type only lets callers write `throw
     * rethrowUnchecked(th)`.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
