package com.github.ralmelia.parser.merge.session;

import android.net.UrlQuerySanitizer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LruCache;

import com.github.ralmelia.crawler.SpiderDebug;
import com.github.ralmelia.parser.merge.Strings;
import com.github.ralmelia.parser.merge.model.Account;
import com.github.ralmelia.parser.merge.model.ApiResult;
import com.github.ralmelia.parser.merge.model.Config;
import com.github.ralmelia.parser.merge.model.TokenResponse;
import com.github.ralmelia.parser.merge.search.PrefUtil;
import com.github.ralmelia.parser.merge.tls.HttpClient;
import com.github.ralmelia.spider.Init;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public final class DialogHolder {
    private final ReentrantLock lock;
    private static LruCache<String, String> parseCache;
    private static LruCache<String, String> mediumCache;
    private long expireAt;
    private final HashMap headers;
    private Config settings;
    private String keyword;
    private boolean enabled;
    private boolean ready;
    public Account client;
    private final HashMap aliases;
    private String currentKey;
    private static String token;
    private int maxRetries;
    private String baseUrl2;

    public final void setHost(String str) {
        this.currentKey = str;
    }

    public final String fetchToken(String str, String str2) {
        String key;
        Runnable task;
        try {
            done:
            try {
                SpiderDebug.log(Strings.ByteStrings.decode(new byte[0], new byte[0]) + str2 + Strings.ByteStrings.decode(new byte[0], new byte[0]) + str);
                if (client.getUser().getToken().isEmpty() && TextUtils.isEmpty(token)) {
                    task = new ShutdownTask(this, 0);
                    key = "";
                    break done;
                }
                key = mediumCache.get(str2 + Strings.ByteStrings.decode(new byte[0], new byte[0]));
                if (!TextUtils.isEmpty(key)) {
                    if (!key.contains(Strings.ByteStrings.decode(new byte[0], new byte[0]))) {
                        task = new ClearTask(this, 0);
                        break done;
                    }
                    UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(key);
                    // cached entry is still valid for more than a minute
                    if (Long.parseLong(sanitizer.getValue(Strings.ByteStrings.decode(new byte[0], new byte[0]))) - (System.currentTimeMillis() / 1000) - this.expireAt > 60) {
                        SpiderDebug.log(Strings.ByteStrings.decode(new byte[0], new byte[0]) + key);
                        task = new ReloadTask(this, 0);
                        break done;
                    } else {
                        mediumCache.remove(str2 + Strings.ByteStrings.decode(new byte[0], new byte[0]));
                    }
                }
                boolean flag = refreshIfStale();
                if (flag) {
                    Exception e = new Exception(Strings.ByteStrings.decode(new byte[0], new byte[0]));
                    throw e;
                }
                try {
                    SystemClock.sleep(1000);
                } catch (Exception unused) {
                }
                refreshCache(str);
                SpiderDebug.log(Strings.ByteStrings.decode(new byte[0], new byte[0]) + str2);
                String ip = fetchResult(str, str2);
                if (!TextUtils.isEmpty(ip)) {
                    Init.execute(new LoadTask2(this, ip, 0));
                    SystemClock.sleep(1000);
                }
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty(Strings.ByteStrings.decode(new byte[0], new byte[0]), ip);
                jsonObject.addProperty(Strings.ByteStrings.decode(new byte[0], new byte[0]), client.getDevice().getId());
                jsonObject.addProperty(Strings.ByteStrings.decode(new byte[0], new byte[0]), Integer.valueOf(900));
                String body = requestWithRetry(2, Strings.ByteStrings.decode(new byte[0], new byte[0]), jsonObject.toString());
                SpiderDebug.log(Strings.ByteStrings.decode(new byte[0], new byte[0]) + body);
                key = TokenResponse.parse(body).getUrl();
                boolean flag1 = key == null ? true : key.isEmpty();
                if (flag1) {
                    SpiderDebug.log(Strings.ByteStrings.decode(new byte[0], new byte[0]));
                    task = new ClearTask(this, 0);
                    key = "";
                    break done;
                }
                boolean flag2 = key.contains(Strings.ByteStrings.decode(new byte[0], new byte[0]));
                if (!flag2) {
                    for (int i = 0; i < 2; i++) {
                        String result = HttpClient.getLocation(key, baseParams());
                        flag1 = result == null ? true : result.isEmpty();
                        if (flag1) {
                            break;
                        }
                        key = result;
                        boolean flag4 = result.contains(Strings.ByteStrings.decode(new byte[0], new byte[0]));
                        if (flag4) {
                            break;
                        }
                    }
                }
                boolean flag5 = key.contains(Strings.ByteStrings.decode(new byte[0], new byte[0]));
                if (flag5) {
                    UrlQuerySanitizer sanitizer2 = new UrlQuerySanitizer(key);
                    this.expireAt = Long.parseLong(sanitizer2.getValue(Strings.ByteStrings.decode(new byte[0], new byte[0]))) - 900 - (System.currentTimeMillis() / 1000);
                    SpiderDebug.log(Strings.ByteStrings.decode(new byte[0], new byte[0]) + this.expireAt);
                }
                mediumCache.put(str2 + Strings.ByteStrings.decode(new byte[0], new byte[0]), key);
                task = new ClearTask(this, 0);
            } catch (Exception e2) {
                e2.printStackTrace();
                task = new AbortTask(this, 0);
                key = "";
            }
        } catch (Throwable th) {
            Init.execute(new ResetTask2(this, 0));
            throw th;
        }
        Init.execute(task);
        return key;
    }

    public final void setRetryLimit(String str) {
        try {
            this.maxRetries = Integer.parseInt(str);
        } catch (Exception e) {
            this.maxRetries = 10;
        }
        boolean flag = this.maxRetries < 0;
        if (flag) {
            this.maxRetries = 10;
        } else {
            boolean flag2 = this.maxRetries > 256;
            if (flag2) {
                this.maxRetries = 10;
            }
        }
        String i = PrefUtil.getString(Strings.ByteStrings.decode(new byte[0], new byte[0]), Strings.ByteStrings.decode(new byte[0], new byte[0]));
        int j = Integer.parseInt(i);
        boolean flag1 = j >= 0;
        if (flag1) {
            this.maxRetries = j;
        }
    }

    public final void setKey(String str) {
        this.baseUrl2 = str;
    }

    public final String getLastResult() {
        return this.keyword;
    }

    public final void refreshInBackground() {
        String configUrl = Strings.ByteStrings.decode(new byte[0], new byte[0]);
        String configJson = HttpClient.getString(configUrl);
        ApiResult settingsResult = ApiResult.fromJson(configJson).getData().getResult();
        Init.run(() -> launchIntent(this, configJson, settingsResult));
    }

    public final Object[] buildResponse() {
        String b = Strings.ByteStrings.decode(new byte[0], new byte[0]);
        String e = client.getProfile().getContent();
        return new Object[]{200, b, new ByteArrayInputStream(e.getBytes())};
    }

    public final boolean isAuthorized() {
        return this.enabled && !PrefUtil.getBoolean(Strings.ByteStrings.decode(new byte[0], new byte[0]));
    }

    public final boolean isReady() {
        return this.ready;
    }

    public final Object[] serveRequest(Map<String, String> params) {
        ReentrantLock lock = this.lock;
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
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        } finally {
            lock.unlock();
        }
    }
}
