package com.github.ralmelia.parser.merge.session;

import android.app.AlertDialog;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LruCache;

import com.github.ralmelia.crawler.SpiderDebug;
import com.github.ralmelia.parser.merge.crypto.StringCipher;
import com.github.ralmelia.parser.merge.model.Account;
import com.github.ralmelia.parser.merge.model.ApiResponse;
import com.github.ralmelia.parser.merge.model.Config;
import com.github.ralmelia.parser.merge.model.Episode;
import com.github.ralmelia.parser.merge.model.PlayInfo;
import com.github.ralmelia.parser.merge.model.PlayResponse;
import com.github.ralmelia.parser.merge.model.SiteItem;
import com.github.ralmelia.parser.merge.download.ProxyHandler;
import com.github.ralmelia.parser.merge.search.StringUtil2;
import com.github.ralmelia.parser.merge.text.ClassCast;
import com.github.ralmelia.parser.merge.tls.HttpClient;
import com.github.ralmelia.parser.merge.tls.HttpResult;
import com.github.ralmelia.spider.Init;
import com.github.ralmelia.spider.Proxy;
import com.github.ralmelia.spider.merge.TextCodec;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.locks.ReentrantLock;

public final class DialogHolder {

    private String lastUrl = "";
    private long lastRequestTime = 0;
    private AlertDialog dialog;
    public static AlertDialog loadingDialog;
    public static CountDownTimer countdownTimer;
    
    private Config settings;
    public Account client;
    public String baseUrl3;
    private long expireAt;
    private String baseUrl;
    private int page;
    private final ArrayList history;
    private final HashMap entries;
    private ScheduledExecutorService scheduler;
    private final HashMap headers;
    private final HashMap aliases;
    private final ReentrantLock lock;
    private static LruCache<String, String> parseCache;
    private static LruCache<String, String> largeCache;
    private static LruCache<String, String> mediumCache;
    private final ReentrantLock cacheLock;
    private final ReentrantLock cacheLock2;
    private String baseUrl2;
    private HashMap extraParams;
    private String keyword;
    private boolean enabled;
    private boolean enabled2;
    private static String token;
    private static String cachedToken;
    private boolean ready;
    private int maxRetries;

    private void removeInvalidUrls() {
        for (String url : new ArrayList<String>(this.history)) {
            StringBuilder builder = new StringBuilder();
            TextAppender.append(new byte[]{}, new byte[]{}, builder, url);
            String endpoint = StringCipher.decode(new byte[]{}, new byte[]{});
            String requestUrl = String.format(endpoint, this.client.getProfile().getId(), url, url);
            String content = this.requestWithRetry(StringCipher.decode(new byte[]{}, new byte[]{}), requestUrl, null, true);
            ApiResponse response = (ApiResponse) JsonUtil.fromJson(content, ApiResponse.class);
            if (response.getStatus().getCode() == 404) {
                this.history.remove(url);
            }
        }
    }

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
        return includeClientIp && isErrorResponse(res.getBody(), clientIp)
            ? this.fetchWithRetry(url, postData, clientIp, false) 
            : res.getBody();
    }

    private String buildProxyPlaylist(String url, String postData, String clientIp) {
        String baseUrl = this.resolveUrl(url, postData, clientIp);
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

        this.entries.put(postData, segments);
        return TextUtils.join(separator, newLines);
    }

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
                    Init.execute(new LoadTask2(this, content, 1));
                    com.google.gson.JsonObject params = new JsonObject();
                    params.addProperty(StringCipher.decode(new byte[]{}, new byte[]{}), content);
                    params.addProperty(StringCipher.decode(new byte[]{}, new byte[]{}), this.client.getProfile().getId());
                    params.addProperty(StringCipher.decode(new byte[]{}, new byte[]{}), StringCipher.decode(new byte[]{}, new byte[]{}));
                    params.addProperty(StringCipher.decode(new byte[]{}, new byte[]{}), Integer.valueOf(900));
                    String parseResponse = this.requestApi(2, StringCipher.decode(new byte[]{}, new byte[]{}), params.toString());
                    PlayResponse resp = new Gson().fromJson(parseResponse, PlayResponse.class);
                    m3u8 = resp.getData();
                }
            } catch (Exception e) {
                e.printStackTrace();
                m3u8 = new PlayInfo();
            }
        } catch (Throwable t) {
            Init.execute(new UnlockTask(this, 1));
            throw t;
        }
        Init.execute(new ClearTask(this, 1));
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
        return (String) urlMap.get(clientIp);
    }

    public static String buildProxyUrl(int cacheKey, String host, String url) {
        StringBuilder endpoint = new StringBuilder();
        endpoint.append(Proxy.getReflectionUrl());
        ByteAppender.append(new byte[]{}, new byte[]{}, endpoint, url);
        return ProxyHandler.wrap(ClassCast.concat(new byte[]{}, new byte[]{}, endpoint, host),
                !Init.initialized && !Init.reachable && cacheKey > 64 ? 64 : cacheKey);
    }
}
