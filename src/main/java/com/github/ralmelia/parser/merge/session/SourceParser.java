/*
 * Builds search results and playback responses for a video source by calling a remote JSON API
 * whose request and response bodies are encrypted. buildSearchResult posts a search,
 * collectEpisodes walks the folder tree under the first hit to gather videos and subtitle files,
 * and each episode is packed into a play string. buildPlayerResponse later splits such a string
 * back into segments and either hands out a proxied stream URL from requestVideoUrl or a quality
 * list built by loadPlaylist and extractQualities. The instance shares a SessionConfig persisted
 * in a cache file that holds the access token, a static LRU cache of resolved URLs and playlists,
 * and a fair lock that makes resolveSource and loadPlaylist run one at a time. Every API call goes
 * through postJson or fetchContent, which attach headers from buildHeaders carrying the current
 * token.
 */
package com.github.ralmelia.parser.merge.session;

import android.app.Dialog;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.LruCache;

import com.github.ralmelia.crawler.SpiderDebug;
import com.github.ralmelia.parser.merge.util.ByteStrings;
import com.github.ralmelia.parser.merge.model.DriveItem;
import com.github.ralmelia.parser.merge.model3.SessionConfig;
import com.github.ralmelia.parser.merge.format.DecodedAppender;
import com.github.ralmelia.parser.merge.model.Subtitle;
import com.github.ralmelia.parser.merge.model.VodResponse;
import com.github.ralmelia.parser.merge.model.VodItem;
import com.github.ralmelia.parser.merge.download.ProxyHandler;
import com.github.ralmelia.parser.merge.text.Concat;
import com.github.ralmelia.parser.merge.tls.HttpClient;
import com.github.ralmelia.parser.merge.tls.HttpResult;
import com.github.ralmelia.parser.merge.helper.FileUtil;
import com.github.ralmelia.parser.merge.search.Messenger;
import com.github.ralmelia.parser.merge.helper.Prefs;
import com.github.ralmelia.parser.merge.util.StringUtil;
import com.github.ralmelia.spider.Init;
import com.github.ralmelia.spider.Proxy;
import com.github.ralmelia.spider.merge.TextCodec;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SourceParser {

    /**
     * Static yet replaced by each constructor run; keys are a query or cache key plus a fixed
     * suffix, and values are either stream URLs from resolveSource or serialized playlists from
     * loadPlaylist, capped at 512 entries.
     */
    private static LruCache<String, String> urlCache;
    /**
     * Used in the cache file name for the saved SessionConfig and inside every proxy URL built by
     * buildPlayItems and requestVideoUrl.
     */
    public static String siteKey = ByteStrings.decode(new byte[]{}, new byte[]{});
    /**
     * Prefixes user messages, the type name of search results and some quality labels.
     */
    public static String siteName = ByteStrings.decode(new byte[]{}, new byte[]{});
    /**
     * Referer sent by buildHeaders when it gets a null or empty URL, which is the case for player
     * header maps.
     */
    public static String defaultReferer = ByteStrings.decode(new byte[]{}, new byte[]{});
    /**
     * Prepended by postJson and fetchContent to any URL that lacks the expected absolute prefix.
     */
    public static String apiBase = ByteStrings.decode(new byte[]{}, new byte[]{});
    /**
     * Token from setToken, kept even when the config already holds one; getAccessToken copies it
     * into an empty config token and returns it when config is null.
     */
    private String pendingToken;
    /**
     * Together with lastRequestTime this throttles handleFallbackRequest so repeated calls for one
     * id within three seconds start no new background task.
     */
    private String lastVodId = "";
    /**
     * Held in whole seconds since the epoch, not milliseconds.
     */
    private long lastRequestTime = 0L;
    /**
     * Fair mode hands the lock to waiting threads in arrival order, so queued resolveSource and
     * loadPlaylist calls are served first come, first served.
     */
    private final ReentrantLock lock = new ReentrantLock(true);
    /**
     * Items retried by retryPendingRequests; an item leaves the list only after its request
     * completes without an exception.
     */
    private final ArrayList<String> pendingItems;
    /**
     * Loaded in the constructor and written back to the cache file whenever a token is stored into
     * it.
     */
    public SessionConfig config;
    /**
     * Thread count passed to the proxy in normal mode; setFetchThreads keeps it within 0 to 256
     * unless a stored preference overrides it.
     */
    private int fetchThreads;
    /**
     * Thread count passed to the proxy when fastMode is set, bounded the same way by
     * setMaxThreads.
     */
    private int maxThreads;
    /**
     * Split into keys whose order decides the order of play sources in buildSearchUrls and of
     * qualities in extractQualities.
     */
    private String qualityOrder;
    /**
     * Maps a lower-cased stream type to the label shown to the user; unmapped types are shown as
     * they are.
     */
    private final HashMap<String, String> qualityNames;
    /**
     * Only read by isAvailable, combined with a stored preference.
     */
    private boolean ready;
    private boolean fastMode;

    /**
     * Package-private, so instances come from getInstance; a missing or empty cache file, or one
     * that fails to parse, yields a fresh SessionConfig, so config is non-null once construction
     * ends.
     */
    SourceParser() {
        pendingItems = new ArrayList<>();
        String saved = FileUtil.readFile(FileUtil.getCacheFile(siteKey
                + ByteStrings.decode(new byte[]{}, new byte[]{})));
        SessionConfig loaded;
        if (TextUtils.isEmpty(saved)) {
            loaded = new SessionConfig();
        } else {
            loaded = JsonUtil.fromJson(saved, SessionConfig.class);
            if (loaded == null) {
                loaded = new SessionConfig();
            }
        }
        config = loaded;
        SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}) + config);
        HashMap<String, String> defaults = new HashMap<>();
        defaults.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        defaults.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        defaults.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        defaults.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        defaults.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        fetchThreads = 4;
        maxThreads = 4;
        qualityOrder = ByteStrings.decode(new byte[]{}, new byte[]{});
        qualityNames = new HashMap<>();
        qualityNames.put(ByteStrings.decode(new byte[]{}, new byte[]{}),
                siteName + ByteStrings.decode(new byte[]{}, new byte[]{}));
        qualityNames.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        qualityNames.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        qualityNames.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        qualityNames.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        qualityNames.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        qualityNames.put(ByteStrings.decode(new byte[]{}, new byte[]{}),
                siteName + ByteStrings.decode(new byte[]{}, new byte[]{}));
        ready = false;
        fastMode = false;
        // Because the field is static, constructing a second instance would drop every cached
        // entry.
        urlCache = new LruCache<>(512);
    }

    /**
     * Sends an encrypted JSON body and returns the response with its body already decrypted but
     * with the original status code and headers.
     */
    private HttpResult postJson(String url, JSONObject body) {
        // Relative paths are turned into full API URLs before the headers are derived, so the
        // Referer reflects the API host.
        if (!url.startsWith(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
            url = Concat.join(new StringBuilder(), apiBase, url);
        }
        HashMap<String, String> headers = buildHeaders(url);
        String encrypted = encryptPayload(body.toString());
        HttpResult result = null;
        // At most two attempts with 15 second timeouts: a body longer than ten characters ends the
        // loop, otherwise it waits 500 ms; if the first reply has three characters, the second
        // attempt's result is used whatever it holds.
        for (int attempt = 2; attempt > 0; attempt--) {
            OkHttpClient.Builder builder = HttpClient.getClient(false).newBuilder();
            TimeUnit unit = TimeUnit.SECONDS;
            result = HttpClient.post(builder.connectTimeout(15L, unit).readTimeout(15L, unit)
                    .writeTimeout(15L, unit).build(), url, encrypted, headers);
            if (result.getBody().length() > 10) {
                break;
            }
            SystemClock.sleep(500L);
        }
        String decrypted;
        // An empty body skips decryption and yields an empty string rather than a decrypt failure.
        if (result != null && !TextUtils.isEmpty(result.getBody())) {
            decrypted = decryptPayload(result.getBody());
        } else {
            decrypted = "";
        }
        HttpResult response = new HttpResult(result.getCode(), decrypted, result.getHeaders());
        // The log line records URL, headers, plain body, encrypted body, status code and decrypted
        // body, in that order.
        StringBuilder logBuilder = new StringBuilder();
        Appender.appendDecoded(new byte[]{}, new byte[]{}, logBuilder, url);
        logBuilder.append(ByteStrings.decode(new byte[]{}, new byte[]{}));
        logBuilder.append(headers);
        logBuilder.append(ByteStrings.decode(new byte[]{}, new byte[]{}));
        logBuilder.append(body.toString());
        Appender.appendDecoded(new byte[]{}, new byte[]{}, logBuilder, encrypted);
        StringBuilder resultLog = logBuilder.append(ByteStrings.decode(new byte[]{}, new byte[]{})).append(response.getCode());
        LogBuilder.appendAndLog(new byte[]{}, new byte[]{}, resultLog, decrypted);
        return response;
    }

    /**
     * Waits 500 ms, closes the shared dialog if one is open, ignoring any error from dismiss, then
     * queues a PostRequestTask with the message.
     */
    public static void dismissAndNotifyLater(SourceParser parser, String message) {
        SystemClock.sleep(500L);
        try {
            Dialog dialog = DialogHolder.dialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception ignored) {
        }
        Init.execute(new PostRequestTask(message, 1));
    }

    /**
     * Same dismissal after a longer 1500 ms wait, but passes the parser into a TitleDialogTask and
     * starts it through Init.run instead of Init.execute.
     */
    public static void dismissAndRunLater(SourceParser parser, String message) {
        SystemClock.sleep(1500L);
        try {
            Dialog dialog = DialogHolder.dialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception ignored) {
        }
        Init.run(new TitleDialogTask(parser, message, 2));
    }

    /**
     * Same as dismissAndNotifyLater but without the initial delay.
     */
    public static void dismissAndNotify(SourceParser parser, String message) {
        try {
            Dialog dialog = DialogHolder.dialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception ignored) {
        }
        Init.execute(new PostRequestTask(message, 1));
    }

    /**
     * Identical in effect to dismissAndNotify, with package visibility.
     */
    static void closeAndNotify(SourceParser parser, String message) {
        try {
            Dialog dialog = DialogHolder.dialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception ignored) {
        }
        Init.execute(new PostRequestTask(message, 1));
    }

    /**
     * Posts each pending item on its own and drops the ones whose request succeeded; looping over
     * a copy lets items be removed from the real list without a ConcurrentModificationException.
     */
    private void retryPendingRequests() {
        ArrayList<String> pending = pendingItems;
        for (String item : new ArrayList<>(pending)) {
            boolean ok = false;
            try {
                SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}) + item);
                JSONObject videoParams = new JSONObject();
                videoParams.put(ByteStrings.decode(new byte[]{}, new byte[]{}), 2);
                videoParams.put(ByteStrings.decode(new byte[]{}, new byte[]{}), new JSONArray().put(item));
                videoParams.put(ByteStrings.decode(new byte[]{}, new byte[]{}), new JSONArray());
                String postResponse = postJson(ByteStrings.decode(new byte[]{}, new byte[]{}), videoParams).getBody();
                // When the reply lacks the expected marker it is parsed as JSON, so an empty or
                // malformed reply throws, ok stays false and the item is kept for the next retry.
                if (postResponse == null || !postResponse.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                    new JSONObject(postResponse == null ? "" : postResponse)
                            .optInt(ByteStrings.decode(new byte[]{}, new byte[]{}), 0);
                }
                ok = true;
            } catch (Exception ignored) {
            }
            if (ok) {
                pending.remove(item);
            }
        }
    }

    /**
     * Encrypts the payload with a fixed key and a fresh IV, then returns IV text followed by
     * ciphertext as Base64 without line breaks (flag 2 is Base64.NO_WRAP).
     */
    public static String encryptPayload(String input) {
        String encodedKey = ByteStrings.decode(new byte[]{}, new byte[]{});
        // a random IV is generated per payload and sent in front of the ciphertext
        String iv = randomIv();
        // String.getBytes uses the platform default charset for the body, key and IV, so
        // decryptPayload must use the same charset on the other side.
        byte[] plainText = input.getBytes();
        byte[] keyBytes = encodedKey.getBytes();
        byte[] ivBytes = iv.getBytes();
        byte[] encrypted;
        try {
            Cipher cipher = Cipher.getInstance(TextCodec.decode(""));
            // Mode 1 is Cipher.ENCRYPT_MODE; the 16 ASCII characters of the IV become its 16
            // bytes.
            cipher.init(1, new SecretKeySpec(keyBytes, TextCodec.decode("")), new IvParameterSpec(ivBytes));
            encrypted = cipher.doFinal(plainText);
        } catch (Exception e) {
            e.printStackTrace();
            SpiderDebug.log(e);
            encrypted = null;
        }
        // The buffer length uses the IV string length, which equals its byte length only because
        // the IV holds nothing but hex digits.
        ByteBuffer combined = ByteBuffer.wrap(new byte[iv.length() + encrypted.length]);
        combined.put(iv.getBytes());
        combined.put(encrypted);
        return new String(Base64.encode(combined.array(), 2));
    }

    /**
     * Eight random bytes rendered as 16 lowercase hex characters, which is what decryptPayload
     * later reads back as a 16 byte IV.
     */
    private static String randomIv() {
        byte[] bytes = new byte[8];
        new SecureRandom().nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff keeps negative bytes to two digits: byte -1 becomes 255 and prints
            // as ff rather than a sign-extended value.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * Picks subtitles whose cleaned, lower-cased name contains or is contained in the cleaned
     * episode name; when none match, every subtitle is attached, and each one is emitted as name,
     * extension, drive id and share file id joined by fixed separators for buildPlayItems to split
     * later.
     */
    private static String buildSubtitleList(String query, ArrayList subtitles) {
        ArrayList matched = new ArrayList<>();
        String cleanedQuery = StringUtil.cleanName(query).toLowerCase();
        for (DriveItem item : (ArrayList<DriveItem>) subtitles) {
            String itemName = StringUtil.cleanName(item.getName()).toLowerCase();
            if (!cleanedQuery.contains(itemName) && !itemName.contains(cleanedQuery)) {
                continue;
            }
            matched.add(item);
        }
        if (matched.isEmpty()) {
            matched.addAll(subtitles);
        }
        StringBuilder builder = new StringBuilder();
        for (DriveItem item : (ArrayList<DriveItem>) matched) {
            builder.append(ByteStrings.decode(new byte[]{}, new byte[]{}));
            builder.append(StringUtil.cleanName(item.getName()));
            builder.append(ByteStrings.decode(new byte[]{}, new byte[]{}));
            builder.append(item.getExtension());
            builder.append(ByteStrings.decode(new byte[]{}, new byte[]{}));
            builder.append(item.getDriveId());
            builder.append(ByteStrings.decode(new byte[]{}, new byte[]{}));
            builder.append(item.getShareFileId());
        }
        return builder.toString();
    }

    /**
     * GET counterpart of postJson without encryption: up to two attempts, a 500 ms pause after any
     * body of ten characters or fewer, and the last body returned as received.
     */
    private String fetchContent(String url) {
        if (!url.startsWith(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
            url = Concat.join(new StringBuilder(), apiBase, url);
        }
        HashMap<String, String> headers = buildHeaders(url);
        HttpResult result = null;
        for (int retryCount = 2; retryCount > 0; retryCount--) {
            result = HttpClient.get(HttpClient.getClient(false), url, null, headers);
            if (result.getBody().length() > 10) {
                break;
            }
            SystemClock.sleep(500L);
        }
        StringBuilder logMessage = new StringBuilder();
        Appender.appendDecoded(new byte[]{}, new byte[]{}, logMessage, url);
        // Only the header names are logged here, so the token value stays out of this log line.
        SpiderDebug.log(logMessage.append(ByteStrings.decode(new byte[]{}, new byte[]{})).append(headers.keySet())
                .append(ByteStrings.decode(new byte[]{}, new byte[]{})).append(result.getBody()).toString());
        return result.getBody();
    }

    /**
     * Prefers the saved config token; when it is empty and a pending token exists, the pending
     * token is copied into config and saved to the cache file before being returned.
     */
    private String getAccessToken() {
        SessionConfig current = this.config;
        if (current != null) {
            if (current.getToken().isEmpty() && !TextUtils.isEmpty(pendingToken)) {
                this.config.setToken(pendingToken);
                FileUtil.writeFile(FileUtil.getCacheFile(siteKey
                        + ByteStrings.decode(new byte[]{}, new byte[]{})), this.config.toString());
            }
            return this.config.getToken();
        }
        return pendingToken;
    }

    /**
     * Reads the listing in data and looks only at its first item: one type yields its own file id,
     * another type with a given category yields a fixed id, and anything else, an empty list or
     * any parse error yields an empty string.
     */
    private static String firstFileId(JSONObject data) {
        try {
            if (!TextUtils.isEmpty("")) {
                return "";
            }
            List<DriveItem> files = new Gson().fromJson(data.toString(), DriveItem.class).getItems();
            if (files.size() == 0) {
                return "";
            }
            DriveItem video = files.get(0);
            if (video.getType().equals(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                return video.getFileId();
            }
            if (video.getType().equals(ByteStrings.decode(new byte[]{}, new byte[]{}))
                    && video.getCategory().equals(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                return ByteStrings.decode(new byte[]{}, new byte[]{});
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Turns each segment that holds the subtitle marker into a Subtitle whose URL points at the
     * local proxy; a matching segment needs at least four parts after splitting, or an
     * ArrayIndexOutOfBoundsException escapes to the caller.
     */
    public static ArrayList buildPlayItems(String[] trackList) {
        ArrayList playItems = new ArrayList<>();
        for (String trackInfo : trackList) {
            if (trackInfo.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                String[] parts = trackInfo.split(ByteStrings.decode(new byte[]{}, new byte[]{}));
                String title = parts[0];
                String format = parts[1];
                // The first segment of the whole list, not of the current subtitle, is part of
                // every proxy URL, tying each subtitle to the episode it came with.
                String url = Proxy.getUrl() + ByteStrings.decode(new byte[]{}, new byte[]{}) + siteKey
                        + ByteStrings.decode(new byte[]{}, new byte[]{}) + trackList[0]
                        + ByteStrings.decode(new byte[]{}, new byte[]{}) + parts[2]
                        + ByteStrings.decode(new byte[]{}, new byte[]{}) + parts[3];
                Subtitle item = new Subtitle();
                item.setName(title);
                Subtitle subtitle = item.selectFormat(format);
                subtitle.setUrl(url);
                playItems.add(subtitle);
            }
        }
        return playItems;
    }

    /**
     * Lists one folder through the API and sorts its items: folders are kept for later, items
     * outside both video categories count only when their extension is a subtitle, and the rest
     * are tagged with the folder name and added to videos.
     */
    private void collectEpisodes(DriveItem folder, String query, ArrayList videos, ArrayList subtitles) {
        try {
            ArrayList<DriveItem> subFolders = new ArrayList<>();
            JSONObject sheetRequest = new JSONObject();
            sheetRequest.put(ByteStrings.decode(new byte[]{}, new byte[]{}), getSessionId());
            sheetRequest.put(ByteStrings.decode(new byte[]{}, new byte[]{}), query);
            sheetRequest.put(ByteStrings.decode(new byte[]{}, new byte[]{}), "");
            sheetRequest.put(ByteStrings.decode(new byte[]{}, new byte[]{}), 0);
            sheetRequest.put(ByteStrings.decode(new byte[]{}, new byte[]{}), 0);
            sheetRequest.put(ByteStrings.decode(new byte[]{}, new byte[]{}), 1);
            sheetRequest.put(ByteStrings.decode(new byte[]{}, new byte[]{}), 1);
            sheetRequest.put(ByteStrings.decode(new byte[]{}, new byte[]{}), folder.getFileId());
            sheetRequest.put(ByteStrings.decode(new byte[]{}, new byte[]{}), 200);
            JSONObject parentPayload = new JSONObject();
            parentPayload.put(ByteStrings.decode(new byte[]{}, new byte[]{}), sheetRequest);
            String response = postJson(ByteStrings.decode(new byte[]{}, new byte[]{}), parentPayload).getBody();
            String data = new JSONObject(response)
                    .getJSONObject(ByteStrings.decode(new byte[]{}, new byte[]{})).toString();
            for (DriveItem item : new Gson().fromJson(data, DriveItem.class).getItems()) {
                if (item.getType().equals(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                    subFolders.add(item);
                    continue;
                }
                if (!item.getCategory().equals(ByteStrings.decode(new byte[]{}, new byte[]{}))
                        && !item.getCategory().equals(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                    if (StringUtil.isSubtitle(item.getExtension())) {
                        subtitles.add(item);
                    }
                    continue;
                }
                item.setParent(folder.getName());
                videos.add(item);
            }
            // Subfolders are visited after the whole current listing is processed; any exception
            // stops this folder and the subfolders not yet visited, while items already added
            // stay.
            for (DriveItem sub : subFolders) {
                collectEpisodes(sub, query, videos, subtitles);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The token always becomes the pending token, but the saved config is only updated when it has
     * no token yet, so an existing saved token is not replaced here.
     */
    public final void setToken(String token) {
        this.pendingToken = token;
        SessionConfig current = this.config;
        if (current != null && TextUtils.isEmpty(current.getToken())) {
            StringBuilder builder = new StringBuilder();
            LogBuilder.appendAndLog(new byte[]{}, new byte[]{}, builder, token);
            this.config.setToken(token);
            FileUtil.writeFile(FileUtil.getCacheFile(siteKey
                    + ByteStrings.decode(new byte[]{}, new byte[]{})), this.config.toString());
        }
    }

    /**
     * Returns the names of the play sources, at most two: the first key equal to the special
     * marker adds prefix plus suffix, and the first other key adds the mapped label plus suffix;
     * keys K1, M, K2 with M the marker give label first, then prefix, and K2 adds nothing.
     */
    public final ArrayList buildSearchUrls(String suffix) {
        ArrayList list = new ArrayList<>();
        StringBuilder builder = new StringBuilder().append(siteName);
        String prefix = SuffixBuilder.build(new byte[]{}, new byte[]{}, builder);
        StringBuilder nameBuilder;
        String nameSuffix;
        // The prefix built from siteName changes with the Init state, checking initialized before
        // reachable.
        if (Init.initialized) {
            nameBuilder = new StringBuilder();
            nameBuilder.append(siteName);
            nameSuffix = ByteStrings.decode(new byte[]{}, new byte[]{});
            prefix = nameBuilder.append(nameSuffix).toString();
        } else if (Init.reachable) {
            nameBuilder = new StringBuilder();
            nameBuilder.append(siteName);
            nameSuffix = ByteStrings.decode(new byte[]{}, new byte[]{});
            prefix = nameBuilder.append(nameSuffix).toString();
        }
        String[] order = qualityOrder.split(ByteStrings.decode(new byte[]{}, new byte[]{}));
        boolean addedOther = false;
        boolean addedOriginal = false;
        for (int index = 0; index < order.length; index++) {
            if (order[index].equals(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                if (!addedOriginal) {
                    list.add(prefix + suffix);
                    addedOriginal = true;
                }
            } else if (!addedOther) {
                list.add(qualityNames.get(ByteStrings.decode(new byte[]{}, new byte[]{})) + suffix);
                addedOther = true;
            }
        }
        return list;
    }

    /**
     * Packs site key, query, URL and referer into a reflection URL and wraps it as a multi-thread
     * proxy URL.
     */
    public final String requestVideoUrl(String url, String query, String referer, int threadCount) {
        StringBuilder constructor = new StringBuilder();
        constructor.append(Proxy.getReflectionUrl());
        constructor.append(ByteStrings.decode(new byte[]{}, new byte[]{}));
        constructor.append(siteKey);
        Appender.appendDecoded(new byte[]{}, new byte[]{}, constructor, query);
        Appender.appendDecoded(new byte[]{}, new byte[]{}, constructor, url);
        String target = DecodedAppender.appendAndBuild(new byte[]{}, new byte[]{}, constructor, referer);
        String videoUrl;
        if (fastMode) {
            videoUrl = ProxyHandler.buildProxyUrl(target, maxThreads, "", 131072, false);
        } else {
            // Outside fast mode the requested count is capped at 32 only while neither Init flag
            // is set: a request for 64 threads becomes 32 then, and stays 64 if either flag is
            // true.
            videoUrl = ProxyHandler.buildProxyUrl(target, !Init.initialized && !Init.reachable && threadCount > 32 ? 32 : threadCount, "", 131072, false);
        }
        StringBuilder logBuilder = new StringBuilder();
        LogBuilder.appendAndLog(new byte[]{}, new byte[]{}, logBuilder, videoUrl);
        return videoUrl;
    }

    /**
     * Answers a play request from the segments of a play string; a first segment with the marker,
     * or any exception, gives a response with an empty URL.
     */
    public final String buildPlayerResponse(String name, String[] segments) {
        try {
            if (segments[0].startsWith(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                VodResponse emptyVod = new VodResponse();
                emptyVod.setUrl("");
                return emptyVod.toString();
            }
            try {
                Dialog dialog = DialogHolder.dialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Exception ignored) {
            }
            // Names with the marker stream through the proxy; others load a playlist and offer a
            // list of label and URL pairs.
            if (name.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                String videoStream = requestVideoUrl(segments[0], segments[1], segments[2], fetchThreads);
                VodResponse vod = new VodResponse();
                vod.setUrl(videoStream);
                vod.clearFormat();
                vod.setSubs(buildPlayItems(segments));
                // Passing null gives the default Referer together with the current token.
                vod.setHeaderMap(buildHeaders(null));
                return vod.toString();
            }
            List<String> linkList = extractQualities(loadPlaylist(segments[0], segments[1], segments[2], segments[3]));
            VodResponse result = new VodResponse();
            result.setUrl(linkList);
            result.clearFormat();
            result.setSubs(buildPlayItems(segments));
            result.setHeaderMap(buildHeaders(null));
            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
            VodResponse emptyVod = new VodResponse();
            emptyVod.setUrl("");
            return emptyVod.toString();
        }
    }

    /**
     * Same effect as flushPending; both only run retryPendingRequests on the given parser.
     */
    public static void retryPending(SourceParser parser) {
        parser.retryPendingRequests();
    }

    public static void flushPending(SourceParser parser) {
        parser.retryPendingRequests();
    }

    /**
     * Reverses encryptPayload; input that, once trimmed, starts with the marker is treated as
     * plain text and returned unchanged.
     */
    public static String decryptPayload(String input) {
        if (input.trim().startsWith(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
            return input;
        }
        String replacement = ByteStrings.decode(new byte[]{}, new byte[]{});
        // Flag 0 is Base64.DEFAULT, which also accepts input with line breaks.
        byte[] decoded = Base64.decode(input.replace(TextCodec.decode(""), replacement), 0);
        String decryptKey = ByteStrings.decode(new byte[]{}, new byte[]{});
        // the first 16 bytes carry the IV
        byte[] iv = Arrays.copyOf(decoded, 16);
        // A decoded length below 16 makes copyOfRange throw IllegalArgumentException, and the
        // exception reaches the caller.
        byte[] encrypted = Arrays.copyOfRange(decoded, 16, decoded.length);
        return new String(StringUtil.aesDecrypt(encrypted, decryptKey.getBytes(), iv));
    }

    /**
     * Returns the instance held by SourceParserHolder, so each caller shares one token, config and
     * lock.
     */
    public static SourceParser getInstance() {
        return SourceParserHolder.instance;
    }

    /**
     * Takes the second part of the token, Base64-decodes it and returns the second piece of the
     * result; no token, too few parts or bad Base64 all give an empty string.
     */
    private String getSessionId() {
        String sessionId = "";
        try {
            String[] tokenSegments = new String(Base64.decode(getAccessToken().split(TextCodec.decode(""))[1].getBytes(), 0))
                    .split(ByteStrings.decode(new byte[]{}, new byte[]{}));
            if (tokenSegments.length > 1) {
                sessionId = tokenSegments[1];
            }
        } catch (Exception ignored) {
        }
        return sessionId;
    }

    /**
     * Produces a flat list of alternating label and URL, ordered by qualityOrder instead of by
     * playlist order: keys X then Y over entries of type Y and X give label of X, URL of X, label
     * of Y, URL of Y.
     */
    private List<String> extractQualities(JSONObject playlistData) throws JSONException {
        if (playlistData == null) {
            return Collections.emptyList();
        }
        JSONArray entries = playlistData.getJSONArray(ByteStrings.decode(new byte[]{}, new byte[]{}));
        ArrayList<String> result = new ArrayList<>();
        String[] preferredKeys = qualityOrder.split(ByteStrings.decode(new byte[]{}, new byte[]{}));
        for (String key : preferredKeys) {
            if (!key.equals(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                // A wildcard key adds every entry, so a wildcard plus specific keys can list the
                // same entry twice.
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject entry = entries.getJSONObject(i);
                    try {
                        String streamType = entry.optString(ByteStrings.decode(new byte[]{}, new byte[]{}), "");
                        if (streamType.equals(key) || key.equals(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                            String displayName = qualityNames.get(streamType.toLowerCase());
                            String url = entry.optString(ByteStrings.decode(new byte[]{46, 114, -56},
                                    new byte[]{}), "");
                            if (!TextUtils.isEmpty(displayName)) {
                                streamType = displayName;
                            }
                            result.add(streamType);
                            result.add(url);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        // If no key matched anything, the first entry is offered so the player still gets one
        // source.
        if (result.isEmpty() && entries.length() > 0) {
            JSONObject entry = entries.getJSONObject(0);
            String streamType = entry.optString(ByteStrings.decode(new byte[]{}, new byte[]{}), "");
            String displayName = qualityNames.get(streamType.toLowerCase());
            String url = entry.optString(ByteStrings.decode(new byte[]{}, new byte[]{}), "");
            result.add(!TextUtils.isEmpty(displayName) ? displayName : streamType);
            result.add(url);
        }
        return result;
    }

    /**
     * Starts a background load for the id and replies with a fixed 404 triple after ten seconds; a
     * null id fails in equals, is caught and yields null.
     */
    public final Object[] handleFallbackRequest(Map<String, String> extra) {
        try {
            String vodId = extra.get(ByteStrings.decode(new byte[]{}, new byte[]{}));
            String extraTag = extra.get(ByteStrings.decode(new byte[]{}, new byte[]{}));
            // Same id at second 100 and 102 starts nothing new, while at second 104 it starts
            // again because 104 minus 100 exceeds three.
            if (!vodId.equals(lastVodId) || System.currentTimeMillis() / 1000L - lastRequestTime > 3L) {
                lastVodId = vodId;
                lastRequestTime = System.currentTimeMillis() / 1000L;
                Init.execute(!TextUtils.isEmpty(extraTag) && extraTag.equals(ByteStrings.decode(new byte[]{}, new byte[]{}))
                        ? new LoadAltTask(this, vodId, 2) : new LoadTask(this, vodId, 2));
            }
            // This sleep runs whether or not a task was started, so every call blocks its thread
            // for ten seconds.
            SystemClock.sleep(10000L);
            return new Object[]{404,
                    ByteStrings.decode(new byte[]{}, new byte[]{}),
                    new ByteArrayInputStream(ByteStrings.decode(new byte[]{}, new byte[]{}).getBytes())};
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Asks the API for a file's download address, fetches the bytes with default headers and
     * returns them as a 200 triple; a nonzero API code returns null, and any Throwable is rethrown
     * unchecked through sneakyThrow.
     */
    public final Object[] handleDetailRequest(Map<String, String> extra) {
        try {
            String season = extra.get(ByteStrings.decode(new byte[]{}, new byte[]{}));
            String title = extra.get(ByteStrings.decode(new byte[]{}, new byte[]{}));
            String url = extra.get(ByteStrings.decode(new byte[]{}, new byte[]{}));
            JSONObject sheetRequest = new JSONObject();
            sheetRequest.put(ByteStrings.decode(new byte[]{}, new byte[]{}), getSessionId());
            sheetRequest.put(ByteStrings.decode(new byte[]{}, new byte[]{}), title);
            JSONObject playerObject = new JSONObject();
            playerObject.put(ByteStrings.decode(new byte[]{}, new byte[]{}), new JSONArray().put(url));
            sheetRequest.put(ByteStrings.decode(new byte[]{}, new byte[]{}), playerObject);
            JSONObject aliTokenObject = new JSONObject();
            aliTokenObject.put(ByteStrings.decode(new byte[]{}, new byte[]{}),
                    ByteStrings.decode(new byte[]{}, new byte[]{}));
            sheetRequest.put(ByteStrings.decode(new byte[]{}, new byte[]{}), aliTokenObject);
            JSONObject viduParams = new JSONObject();
            viduParams.put(ByteStrings.decode(new byte[]{}, new byte[]{}), sheetRequest);
            SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}) + viduParams.toString());
            String response = postJson(ByteStrings.decode(new byte[]{}, new byte[]{}), viduParams).getBody();
            SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}) + response);
            JSONObject rootNode = new JSONObject(response == null ? "" : response);
            // The code field is parsed as an int, so a non-numeric value throws
            // NumberFormatException instead of returning null.
            if (Integer.parseInt(rootNode.optString(ByteStrings.decode(new byte[]{}, new byte[]{}),
                    ByteStrings.decode(new byte[]{}, new byte[]{}))) != 0) {
                return null;
            }
            String primaryUrl = rootNode.getJSONObject(ByteStrings.decode(new byte[]{}, new byte[]{}))
                    .getJSONObject(ByteStrings.decode(new byte[]{}, new byte[]{}))
                    .optString(ByteStrings.decode(new byte[]{}, new byte[]{}), "");
            // An empty primary URL falls back to a field one level higher in the same response.
            byte[] bytes = StringUtil.unwrapBytes(HttpClient.request(TextUtils.isEmpty(primaryUrl)
                    ? rootNode.getJSONObject(ByteStrings.decode(new byte[]{}, new byte[]{}))
                    .optString(ByteStrings.decode(new byte[]{}, new byte[]{}), "") : primaryUrl, buildHeaders(null)).body().bytes());
            return new Object[]{200, ByteStrings.decode(new byte[]{}, new byte[]{}), new ByteArrayInputStream(bytes)};
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void setReady(boolean value) {
        this.ready = value;
    }

    public final void setFastMode(boolean enabled) {
        fastMode = enabled;
    }

    /**
     * Parses the value and falls back to 4 on a parse error or outside 0 to 256, so 300 becomes 4;
     * a stored preference of zero or more then wins without the range check, so 1000 stays 1000
     * while -1 leaves the earlier value.
     */
    public final void setFetchThreads(String value) {
        try {
            fetchThreads = Integer.parseInt(value);
        } catch (Exception e) {
            fetchThreads = 4;
        }
        if (fetchThreads < 0 || fetchThreads > 256) {
            fetchThreads = 4;
        }
        // This parse is outside the try, so a non-numeric stored preference sends
        // NumberFormatException to the caller.
        int parsed = Integer.parseInt(Prefs.getString(ByteStrings.decode(new byte[]{}, new byte[]{}),
                ByteStrings.decode(new byte[]{}, new byte[]{})));
        if (parsed >= 0) {
            fetchThreads = parsed;
        }
    }

    /**
     * Same parsing, bounds and preference override as setFetchThreads, applied to the fast-mode
     * thread count.
     */
    public final void setMaxThreads(String value) {
        try {
            maxThreads = Integer.parseInt(value);
        } catch (Exception e) {
            maxThreads = 4;
        }
        if (maxThreads < 0 || maxThreads > 256) {
            maxThreads = 4;
        }
        int parsed = Integer.parseInt(Prefs.getString(ByteStrings.decode(new byte[]{}, new byte[]{}),
                ByteStrings.decode(new byte[]{}, new byte[]{})));
        if (parsed >= 0) {
            maxThreads = parsed;
        }
    }

    /**
     * Stored without checks; a null value makes buildSearchUrls and extractQualities throw when
     * they split it.
     */
    public final void setQualityOrder(String value) {
        this.qualityOrder = value;
    }

    /**
     * Resolves a stream URL under the lock, serving a cached one when present, and returns an
     * empty string on any failure; the follow-up task is chosen per branch and started only after
     * the lock is released.
     */
    public final String resolveSource(String categoryId, String vodId, String query) {
        String videoUrl = "";
        lock.lock();
        Runnable after;
        try {
            try {
                if (TextUtils.isEmpty(getAccessToken())) {
                    Messenger.show(siteName + ByteStrings.decode(new byte[]{}, new byte[]{}));
                    after = new RetryTask(2, this);
                } else {
                    SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}) + categoryId
                            + ByteStrings.decode(new byte[]{}, new byte[]{}) + vodId
                            + ByteStrings.decode(new byte[]{}, new byte[]{}) + query);
                    // The cache key is the query plus a suffix, the same scheme used for storing
                    // below.
                    String cachedUrl = urlCache.get(query + ByteStrings.decode(new byte[]{}, new byte[]{}));
                    if (!TextUtils.isEmpty(cachedUrl)) {
                        videoUrl = cachedUrl;
                        after = new RetryTask(2, this);
                    } else {
                        JSONObject videoParams = new JSONObject();
                        videoParams.put(ByteStrings.decode(new byte[]{}, new byte[]{}), getSessionId());
                        videoParams.put(ByteStrings.decode(new byte[]{}, new byte[]{}), vodId);
                        JSONObject episodeEntry = new JSONObject();
                        episodeEntry.put(ByteStrings.decode(new byte[]{}, new byte[]{}), new JSONArray().put(query));
                        videoParams.put(ByteStrings.decode(new byte[]{}, new byte[]{}), episodeEntry);
                        JSONObject viduParams = new JSONObject();
                        viduParams.put(ByteStrings.decode(new byte[]{}, new byte[]{}),
                                ByteStrings.decode(new byte[]{}, new byte[]{}));
                        videoParams.put(ByteStrings.decode(new byte[]{}, new byte[]{}), viduParams);
                        JSONObject parentPayload = new JSONObject();
                        parentPayload.put(ByteStrings.decode(new byte[]{}, new byte[]{}), videoParams);
                        SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}) + parentPayload.toString());
                        String responseBody = postJson(ByteStrings.decode(new byte[]{}, new byte[]{}), parentPayload).getBody();
                        SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}) + responseBody);
                        JSONObject rootNode = new JSONObject(responseBody == null ? "" : responseBody);
                        // A nonzero API code shows the raw response body to the user and returns
                        // an empty URL.
                        if (Integer.parseInt(rootNode.optString(ByteStrings.decode(new byte[]{}, new byte[]{}),
                                ByteStrings.decode(new byte[]{}, new byte[]{}))) != 0) {
                            Messenger.show(siteName + ByteStrings.decode(new byte[]{}, new byte[]{}) + responseBody);
                            after = new DebugRunTask(1, this);
                        } else {
                            String primaryUrl = rootNode.getJSONObject(ByteStrings.decode(new byte[]{}, new byte[]{}))
                                    .getJSONObject(ByteStrings.decode(new byte[]{}, new byte[]{}))
                                    .optString(ByteStrings.decode(new byte[]{}, new byte[]{}), "");
                            if (TextUtils.isEmpty(primaryUrl)) {
                                primaryUrl = rootNode.getJSONObject(ByteStrings.decode(new byte[]{}, new byte[]{}))
                                        .optString(ByteStrings.decode(new byte[]{}, new byte[]{}), "");
                            }
                            // The URL is cached even when empty, yet an empty cached value is
                            // never served because the lookup checks for emptiness.
                            urlCache.put(query + ByteStrings.decode(new byte[]{}, new byte[]{}), primaryUrl);
                            videoUrl = primaryUrl;
                            after = new DebugRunTask(1, this);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                after = new DebugRunTask(1, this);
            }
        } catch (Throwable thrown) {
            lock.unlock();
            Init.execute(new DebugRunTask(1, this));
            throw thrown;
        }
        lock.unlock();
        Init.execute(after);
        return videoUrl;
    }

    /**
     * Builds request headers whose Referer is the default one for a null or empty URL and
     * otherwise comes from the URL's scheme and authority; getAccessToken may save the pending
     * token as a side effect.
     */
    public final HashMap<String, String> buildHeaders(String targetUrl) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ByteStrings.decode(new byte[]{}, new byte[]{}),
                ByteStrings.decode(new byte[]{}, new byte[]{}));
        if (TextUtils.isEmpty(targetUrl)) {
            headers.put(ByteStrings.decode(new byte[]{}, new byte[]{}), defaultReferer);
        } else {
            Uri parsedUrl = Uri.parse(targetUrl);
            headers.put(ByteStrings.decode(new byte[]{}, new byte[]{}),
                    parsedUrl.getScheme() + ByteStrings.decode(new byte[]{}, new byte[]{}) + parsedUrl.getAuthority()
                            + ByteStrings.decode(new byte[]{}, new byte[]{}));
        }
        headers.put(ByteStrings.decode(new byte[]{}, new byte[]{}), getAccessToken());
        headers.put(ByteStrings.decode(new byte[]{}, new byte[]{}),
                ByteStrings.decode(new byte[]{}, new byte[]{}));
        headers.put(ByteStrings.decode(new byte[]{}, new byte[]{}),
                ByteStrings.decode(new byte[]{}, new byte[]{}));
        return headers;
    }

    /**
     * Returns the quality playlist for a playlist URL, caching the serialized JSON under cacheKey;
     * shareId appears only in the log, and failures return null with a DebugRunTask queued after
     * unlocking.
     */
    public final JSONObject loadPlaylist(String shareId, String fileId, String cacheKey, String url) {
        JSONObject result;
        Runnable after;
        try {
            try {
                lock.lock();
                SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}) + fileId
                        + ByteStrings.decode(new byte[]{}, new byte[]{}) + shareId
                        + ByteStrings.decode(new byte[]{}, new byte[]{}) + url);
                String cachedResult = urlCache.get(cacheKey + ByteStrings.decode(new byte[]{}, new byte[]{}));
                if (!TextUtils.isEmpty(cachedResult)) {
                    SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}) + cachedResult);
                    result = new JSONObject(cachedResult);
                } else {
                    String contentText = fetchContent(url);
                    Uri uri = Uri.parse(url);
                    String path = uri.getPath();
                    // Paths that do not end with the marker are cut just after its last
                    // occurrence, so relative entries resolve against the playlist's own
                    // directory.
                    String cachedPath = !path.trim().endsWith(ByteStrings.decode(new byte[]{}, new byte[]{}))
                            ? path.substring(0, path.lastIndexOf(ByteStrings.decode(new byte[]{}, new byte[]{})) + 1)
                            : path;
                    String baseAddress = uri.getScheme() + ByteStrings.decode(new byte[]{}, new byte[]{}) + uri.getAuthority()
                            + ByteStrings.decode(new byte[]{}, new byte[]{}) + cachedPath;
                    JSONArray trackArray = new JSONArray();
                    // Lines starting with the marker are skipped; every other line becomes a track
                    // whose type is its second-to-last piece, and a line with a single piece
                    // throws, making the whole call return null.
                    for (String line : contentText.split(TextCodec.decode(""))) {
                        if (!line.trim().startsWith(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                            String[] segments = line.split(ByteStrings.decode(new byte[]{}, new byte[]{}));
                            JSONObject trackObject = new JSONObject();
                            trackObject.put(ByteStrings.decode(new byte[]{}, new byte[]{}), segments[segments.length - 2]);
                            trackObject.put(ByteStrings.decode(new byte[]{}, new byte[]{}), FileUtil.resolveUrl(baseAddress, line));
                            trackArray.put(trackObject);
                        }
                    }
                    JSONObject playlist = new JSONObject();
                    playlist.put(ByteStrings.decode(new byte[]{}, new byte[]{}), trackArray);
                    // The result is cached only after every line parsed, so a partial playlist is
                    // never stored.
                    urlCache.put(cacheKey + ByteStrings.decode(new byte[]{}, new byte[]{}), playlist.toString());
                    result = playlist;
                }
                after = new RetryTask(2, this);
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
                after = new DebugRunTask(1, this);
            }
        } catch (Throwable thrown) {
            lock.unlock();
            Init.execute(new RetryTask(3, this));
            throw thrown;
        }
        lock.unlock();
        Init.execute(after);
        return result;
    }

    /**
     * Builds the detail item for a search: with no token it returns an empty VodItem, while any
     * exception returns null.
     */
    public final VodItem buildSearchResult(String vodId, String query) {
        int remainingAttempts = 10;
        while (true) {
            int nextAttempts = remainingAttempts - 1;
            try {
                // Waits in 500 ms steps for config: ten sleeps take about five seconds, after
                // which the counter is zero and the method carries on even if config is still
                // null.
                if (remainingAttempts > 0 && config == null) {
                    SystemClock.sleep(500L);
                    remainingAttempts = nextAttempts;
                    continue;
                }
                if (TextUtils.isEmpty(getAccessToken())) {
                    return new VodItem();
                }
                String defaultKey = ByteStrings.decode(new byte[]{}, new byte[]{});
                String parentId = !TextUtils.isEmpty("") ? "" : defaultKey;
                JSONObject sheetRequest = new JSONObject();
                sheetRequest.put(ByteStrings.decode(new byte[]{}, new byte[]{}), getSessionId());
                sheetRequest.put(ByteStrings.decode(new byte[]{}, new byte[]{}), query);
                sheetRequest.put(ByteStrings.decode(new byte[]{}, new byte[]{}), "");
                sheetRequest.put(ByteStrings.decode(new byte[]{}, new byte[]{}), 0);
                sheetRequest.put(ByteStrings.decode(new byte[]{}, new byte[]{}), 0);
                sheetRequest.put(ByteStrings.decode(new byte[]{}, new byte[]{}), 1);
                sheetRequest.put(ByteStrings.decode(new byte[]{}, new byte[]{}), 1);
                sheetRequest.put(ByteStrings.decode(new byte[]{}, new byte[]{}), parentId);
                sheetRequest.put(ByteStrings.decode(new byte[]{}, new byte[]{}), 200);
                JSONObject viduParams = new JSONObject();
                viduParams.put(ByteStrings.decode(new byte[]{}, new byte[]{}), sheetRequest);
                SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}) + viduParams);
                String response = postJson(ByteStrings.decode(new byte[]{}, new byte[]{}), viduParams).getBody();
                JSONObject dataNode = new JSONObject(response)
                        .getJSONObject(ByteStrings.decode(new byte[]{}, new byte[]{}));
                ArrayList episodes = new ArrayList<>();
                ArrayList subtitles = new ArrayList<>();
                // The first hit of the search becomes the root folder, so every episode and
                // subtitle comes from that one tree.
                collectEpisodes(new DriveItem(firstFileId(dataNode)), query, episodes, subtitles);
                HashMap<String, Integer> patternCount = new HashMap<>();
                int totalMatches = 0;
                // Every episode counts toward totalMatches, not just those whose name matches the
                // pattern.
                for (Object entry : episodes) {
                    DriveItem episode = (DriveItem) entry;
                    Matcher matcher = StringUtil.namePattern.matcher(episode.getName());
                    if (matcher.find()) {
                        Integer count = patternCount.get(matcher.group(1));
                        if (count == null) {
                            count = 0;
                        }
                        patternCount.put(matcher.group(1), count + 1);
                    }
                    totalMatches++;
                }
                // Groups with four or fewer episodes are dropped: 12 episodes split 8 and 4 leave
                // one group, so singleGroup is true, and 12 exceeds 10, so smallList is false.
                for (String key : new ArrayList<>(patternCount.keySet())) {
                    if (patternCount.get(key) <= 4) {
                        patternCount.remove(key);
                    }
                }
                // These flags are static on StringUtil, so each search overwrites them for every
                // later reader.
                if (patternCount.size() <= 1) {
                    StringUtil.singleGroup = true;
                } else {
                    StringUtil.singleGroup = false;
                }
                if (totalMatches <= 10) {
                    StringUtil.smallList = true;
                } else {
                    StringUtil.smallList = false;
                }
                Collections.sort(episodes);
                ArrayList detailUrls = buildSearchUrls("");
                ArrayList<String> formattedEpisodes = new ArrayList<>();
                ArrayList<String> joinedUrls = new ArrayList<>();
                // Each play string holds display name, query, drive id, file id, size and subtitle
                // list, the layout buildPlayerResponse and buildPlayItems split apart later.
                for (Object entry : episodes) {
                    DriveItem episode = (DriveItem) entry;
                    formattedEpisodes.add(episode.getDisplayName() + ByteStrings.decode(new byte[]{}, new byte[]{})
                            + query + "+" + episode.getDriveId() + "+" + episode.getFileId() + "+"
                            + episode.getSize() + buildSubtitleList(episode.getName(), subtitles));
                }
                // The same episode list is repeated once per play source, keeping the counts in
                // playUrl and playFrom equal.
                for (int index = 0; index < detailUrls.size(); index++) {
                    joinedUrls.add(TextUtils.join(ByteStrings.decode(new byte[]{}, new byte[]{}), formattedEpisodes));
                }
                VodItem vod = new VodItem();
                vod.setId(vodId);
                vod.setName(vodId);
                vod.setPic("");
                vod.setContent(dataNode.optString(ByteStrings.decode(new byte[]{}, new byte[]{}), ""));
                vod.setPlayUrl(TextUtils.join(ByteStrings.decode(new byte[]{}, new byte[]{}), joinedUrls));
                vod.setPlayFrom(TextUtils.join(ByteStrings.decode(new byte[]{}, new byte[]{}), detailUrls));
                vod.setTypeName(siteName + ByteStrings.decode(new byte[]{}, new byte[]{}));
                return vod;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * True only after setReady(true) and while the stored preference flag is off.
     */
    public final boolean isAvailable() {
        return ready && !Prefs.getBoolean(ByteStrings.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * The cast to T is erased at runtime, so it never fails and the original Throwable, checked or
     * not, propagates undeclared; the RuntimeException return type lets callers write throw
     * sneakyThrow(t) so the compiler sees the branch end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
