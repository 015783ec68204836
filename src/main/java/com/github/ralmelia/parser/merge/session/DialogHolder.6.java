package com.github.ralmelia.parser.merge.session;

import android.app.AlertDialog;
import android.net.UrlQuerySanitizer;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LruCache;

import com.github.ralmelia.crawler.SpiderDebug;
import com.github.ralmelia.parser.merge.Strings.ByteStrings;
import com.github.ralmelia.parser.merge.model.Account;
import com.github.ralmelia.parser.merge.model.Config;
import com.github.ralmelia.parser.merge.model.VodResponse;
import com.github.ralmelia.parser.merge.util.BuilderText;
import com.github.ralmelia.spider.Init;
import com.github.ralmelia.spider.Proxy;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.locks.ReentrantLock;

public final class DialogHolder {

    public static DialogHolder getInstance() {
        return SessionHolder.INSTANCE;
    }

    private static LruCache<String, String> largeCache;
    public static AlertDialog loadingDialog;
    public static CountDownTimer countDownTimer;
    private static String baseUrl;
    private static String baseUrl2;
    private static LruCache<String, String> parseCache;
    private static LruCache<String, String> mediumCache;

    private final ReentrantLock lock = new ReentrantLock();
    private String currentKey = null;

    private final ReentrantLock cacheLock = new ReentrantLock(true);

    private final ReentrantLock cacheLock2 = new ReentrantLock(true);
    private Config settings;
    private final HashMap aliases;
    private final HashMap headers;
    private String endpoint;
    private ScheduledExecutorService scheduler;
    private final ArrayList entries = new ArrayList<>();
    private String keyword;
    private final HashMap history;
    private int maxRetries;
    public Account client;
    private int page;
    public String baseUrl3;
    private AlertDialog dialog;
    private boolean enabled;
    private boolean enabled2;
    private boolean ready;
    private long expireAt;

    DialogHolder() {
        Init.checkPermission();
        new HashMap<>();
        history = new HashMap<>();
        new HashMap<>();
        // Up to three attempts to load the account file
        int attempt = 0;
        while (attempt < 3) {
            try {
                client = Account.parse(com.github.ralmelia.parser.merge.search.IoUtil.readText(getAccountFile()));
            } catch (Exception e) {
                e.printStackTrace();
                SystemClock.sleep(500L);
                attempt++;
                continue;
            }
            break;
        }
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
        baseUrl3 = ByteStrings.decode(new byte[]{}, new byte[]{});
        enabled = false;
        enabled2 = false;
        ready = false;
        expireAt = 0L;
        parseCache = new LruCache<>(128);
        mediumCache = new LruCache<>(512);
        largeCache = new LruCache<>(512);
    }

    private void dismissDialog() {
        try { if (dialog != null) dialog.dismiss(); } catch (Exception e) {}
    }

    public final String fetchPage(String[] params) {
        if (params[0].startsWith(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
            VodResponse emptyResponse = new VodResponse();
            emptyResponse.setUrl("");
            return emptyResponse.toString();
        } else {
            try {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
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
        if (instance.enabled2) {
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
        resp.setItems(parseItems(params));
        resp.setHeader(baseParams());
        return resp.toString();
    }

    public final Object[] prefetch(Map<String, String> params) {
        try {
        String key = (String) params.get(ByteStrings.decode(new byte[]{}, new byte[]{}));
        String id = (String) params.get(ByteStrings.decode(new byte[]{}, new byte[]{}));
        if (client.getAuth().getToken().isEmpty()) {
            loadConfig(false);
        }
        String token = getToken(id, key);
        // The downloaded data is not used further
        byte[] data = com.github.ralmelia.parser.merge.search.StringUtil2.decodeBytes(com.github.ralmelia.parser.merge.tls.HttpClient.get(token, buildParams()).body().bytes());
        return new Object[]{};
        } catch (Throwable th) { throw rethrowUnchecked(th); }
    }

    public final Object[] serveProxy(Map<String, String> params) {
        try {
        if (dialog != null && dialog.isShowing()) {
            return null;
        }
        String reason = (String) params.get(ByteStrings.decode(new byte[]{}, new byte[]{}));
        String intent = (String) params.get(ByteStrings.decode(new byte[]{}, new byte[]{}));
        String playKey = (String) params.get(ByteStrings.decode(new byte[]{}, new byte[]{}));
        String responseKey = (String) params.get(ByteStrings.decode(new byte[]{}, new byte[]{}));
        String responseType = (String) params.get(ByteStrings.decode(new byte[]{}, new byte[]{}));
        String tier = (String) params.get(ByteStrings.decode(new byte[]{}, new byte[]{}));
        String result = "";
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
            Map topMap = (Map) history.get(responseType);
            String stored = (String) topMap.get(responseKey);
            UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(stored);
            String endVal = sanitizer.getValue(ByteStrings.decode(new byte[]{}, new byte[]{}));
            boolean tokenExpired = false;
            if (!TextUtils.isEmpty(endVal)) {
                long endTime = Long.parseLong(endVal);
                long currentTime = System.currentTimeMillis() / 1000;
                tokenExpired = (endTime - currentTime) <= 60;
            }
            if (tokenExpired) {
                buildProxyPlaylist(playKey, responseType, reason);
                stored = (String) ((Map) history.get(responseType)).get(responseKey);
            }
            result = stored;
            lock.unlock();
        }
        if (ByteStrings.decode(new byte[]{}, new byte[]{}).equals(intent)) {
            return new Object[]{};
        }
        TreeMap map = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        Iterator iterator = params.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            String value = (String) params.get(key);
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

    public static void setBaseUrl2(String url) {
        baseUrl2 = url;
    }

    public static File getAccountFile() {
        return com.github.ralmelia.parser.merge.search.IoUtil.getFile(ByteStrings.decode(new byte[]{}, new byte[]{}));
    }

}
