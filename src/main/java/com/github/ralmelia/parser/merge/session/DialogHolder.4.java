package com.github.ralmelia.parser.merge.session;

import android.os.SystemClock;
import android.text.TextUtils;

import com.github.ralmelia.crawler.SpiderDebug;
import com.github.ralmelia.parser.merge.Strings.ByteStrings;
import com.github.ralmelia.parser.merge.search.Messenger;
import com.github.ralmelia.parser.merge.tls.HttpClient;
import com.github.ralmelia.parser.merge.tls.HttpResult;
import com.github.ralmelia.parser.merge.model.Account;
import com.github.ralmelia.parser.merge.model.AuthToken;
import com.github.ralmelia.parser.merge.model.Config;
import com.github.ralmelia.parser.merge.model.Episode;
import com.github.ralmelia.parser.merge.model.Params;
import com.github.ralmelia.parser.merge.model.ResultResponse;
import com.github.ralmelia.spider.Init;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.locks.ReentrantLock;

public final class DialogHolder {
    private final ReentrantLock cacheLock2;
    private static String cachedValue;
    private String currentKey;
    private String baseUrl2;
    private final HashMap aliases;
    private ScheduledExecutorService scheduler;
    private Config settings;
    private long expireAt;
    private boolean enabled2;
    private boolean ready;
    public String baseUrl3;
    public Account client;

    private boolean refreshCache(String key) {
        if (!cacheLock2.tryLock()) return false;
        try {
            if (settings != null && settings.a(key)) return true;
            SpiderDebug.log(ByteStrings.b(new byte[]{},
                    new byte[]{}));
            JsonObject params = new JsonObject();
            params.addProperty(ByteStrings.b(new byte[]{},
                    new byte[]{}), key);
            params.addProperty(ByteStrings.b(new byte[]{},
                    new byte[]{}), "");
            String json = postJson(ByteStrings.b(new byte[]{}, new byte[]{}), params);
            Config loaded = new Gson().fromJson(json, Config.class);
            loaded.f(key);
            loaded.g();
            settings = loaded;
            if (loaded.e().isEmpty()) { Messenger.b(ByteStrings.b(new byte[]{}, new byte[]{})); return false; };
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Messenger.b(ByteStrings.b(new byte[]{},
                    new byte[]{}));
            return false;
        } finally {
            cacheLock2.unlock();
        }
    }

    private boolean fetchAndStore(String currentKey2, JsonObject obj) {
        try {
            String url = baseUrl3 + currentKey2;
            HttpResult response;
            if (TextUtils.isEmpty(currentKey)) {
                response = HttpClient.u(false, url, obj.toString(), emptyParams());
            } else {
                HttpClient.y(currentKey);
                response = HttpClient.u(true, url, obj.toString(), emptyParams());
                HttpClient.d().x();
            }
            SpiderDebug.log(response.b() + ByteStrings.b(new byte[]{},
                    new byte[]{}) + url + ByteStrings.b(new byte[]{},
                    new byte[]{}) + response.a());
            if (handleRedirect(response.a())) return false;
            AuthToken auth = new Gson().fromJson(response.a(), AuthToken.class);
            if (auth == null) auth = new AuthToken();
            if (TextUtils.isEmpty(auth.b())) { Messenger.b(ByteStrings.b(new byte[]{},
                    new byte[]{}) + response.a()); return false; };
            auth.j(baseUrl3);
            auth.i(enabled2 ? ByteStrings.b(new byte[]{}, new byte[]{}) : ByteStrings.b(new byte[]{},
                    new byte[]{}));
            // token stays valid for one hour
            auth.h(System.currentTimeMillis() / 1000 + 3600);
            client.h(auth);
            client.f();
            return true;
        } catch (Exception e) { e.printStackTrace(); }
        return false;
    }

    private String requestWithRetry(String url, String body, String token, boolean allowRecover) {
        if (!url.startsWith(ByteStrings.b(new byte[]{},
                new byte[]{}))) {
            url = ByteStrings.b(new byte[]{},
                    new byte[]{}) + url;
        }

        // up to two attempts until a non-trivial response arrives
        HttpResult result = new HttpResult();
        for (int i = 2; i-- > 0; ) {
            result = HttpClient.u(false, url, body, buildParams());
            if (result.a().length() > 10) break;
            SystemClock.sleep(500);
        }

        StringBuilder builder = new StringBuilder().append(result.b());
        LogLine.a(new byte[]{}, new byte[]{}, builder, url);
        SpiderDebug.log(builder.append(ByteStrings.b(new byte[]{},
                new byte[]{})).append(result.a()).toString());

        if (allowRecover && shouldRetry(result.a(), token))
            return requestWithRetry(url, body, token, false);

        return result.a();
    }

    private String requestWithHeaders(String url, String body, String token, boolean allowRecover, Params params) {
        String fullUrl = url.startsWith(ByteStrings.b(new byte[]{},
                new byte[]{})) ? url
                : ByteStrings.b(new byte[]{},
                new byte[]{}) + url;

        HttpResult result = new HttpResult();
        for (int i = 2; i-- > 0; ) {
            HashMap headers = baseParams();
            headers.put(ByteStrings.b(new byte[]{},
                    new byte[]{}), Episode.e());
            headers.put(ByteStrings.b(new byte[]{},
                    new byte[]{}), ByteStrings.b(new byte[]{},
                    new byte[]{}));
            if (params.h()) headers.put(ByteStrings.b(new byte[]{},
                    new byte[]{}), params.c());
            result = HttpClient.u(false, fullUrl, body, headers);
            if (result.a().length() > 10) break;
            SystemClock.sleep(500);
        }

        StringBuilder builder = new StringBuilder().append(result.b());
        LogLine.a(new byte[]{}, new byte[]{}, builder, fullUrl);
        SpiderDebug.log(builder.append(ByteStrings.b(new byte[]{},
                new byte[]{})).append(result.a()).toString());

        // on known error markers refresh the matching state once and retry
        if (allowRecover) {
            String respBody = result.a();
            if (respBody.contains(ByteStrings.b(new byte[]{},
                    new byte[]{})) ||
                    respBody.contains(ByteStrings.b(new byte[]{},
                            new byte[]{})) ||
                    respBody.contains(ByteStrings.b(new byte[]{},
                            new byte[]{})) ||
                    respBody.contains(ByteStrings.b(new byte[]{},
                            new byte[]{}))) {
                boolean ok;
                ok = refreshParams(params);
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
                boolean ok = validateToken(token);
                if (ok) return requestWithHeaders(fullUrl, body, token, false, params);
            } else {
                reportError(respBody);
            }
        }

        return result.a();
    }

    private String fetchResult(String token, String videoId) {
        if (client.a().b().isEmpty()) refreshIfStale();
        StringBuilder sb = new StringBuilder();
        Pacer.a(new byte[]{},
                new byte[]{}, sb, videoId);
        String payload = String.format(ByteStrings.b(new byte[]{},
                        new byte[]{}),
                videoId, token, client.a().b());
        String raw = requestWithRetry(ByteStrings.b(new byte[]{},
                new byte[]{}), payload, token, true);
        ResultResponse resp = (ResultResponse) JsonUtil.a(raw, ResultResponse.class);
        return resp.b().a().a();
    }

    public final ArrayList buildUrls(String relativePath) {
        ArrayList result = new ArrayList();
        SpiderDebug.log(ByteStrings.b(new byte[]{},
                new byte[]{}) + client.b().g());
        String base = ByteStrings.b(new byte[]{},
                new byte[]{});
        if (Init.initialized) base = ByteStrings.b(new byte[]{},
                new byte[]{});
        else if (Init.reachable) base = ByteStrings.b(new byte[]{},
                new byte[]{});
        String[] parts = baseUrl2.split(ByteStrings.b(new byte[]{},
                new byte[]{}));
        boolean use2 = false;
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].equals(ByteStrings.b(new byte[]{},
                    new byte[]{}))) {
                result.add(StringUtil2.a(base).append(relativePath).toString());
            } else if (parts[i].equals(ByteStrings.b(new byte[]{},
                    new byte[]{}))) {
                if (enabled2) {
                    if (!client.b().g().isEmpty() || !TextUtils.isEmpty(cachedValue))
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

}
