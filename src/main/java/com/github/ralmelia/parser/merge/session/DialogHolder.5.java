package com.github.ralmelia.parser.merge.session;

import android.app.AlertDialog;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LruCache;

import com.github.ralmelia.crawler.SpiderDebug;
import com.github.ralmelia.parser.merge.bean.Account;
import com.github.ralmelia.parser.merge.bean.Config;
import com.github.ralmelia.parser.merge.bean.Episode;
import com.github.ralmelia.parser.merge.bean.Params;
import com.github.ralmelia.parser.merge.bean.TokenResponse;
import com.github.ralmelia.parser.merge.codec.ByteStrings;
import com.github.ralmelia.parser.merge.model.VodItem;
import com.github.ralmelia.parser.merge.model.VodResponse;
import com.github.ralmelia.parser.merge.search.StringUtil2;
import com.github.ralmelia.parser.merge.tls.HttpClient;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.regex.Matcher;

public final class DialogHolder {
    private static LruCache<String, String> mediumCache;
    private static LruCache<String, String> largeCache;
    public static AlertDialog loadingDialog;
    public static CountDownTimer countdownTimer;
    private static String token;
    private Config config;
    public Account client;
    private final HashMap entries;
    private int page;
    // Offset in seconds between a link's expiry parameter and the local clock.
    private long expireAt;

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

            String json = requestJson( ByteStrings.decode(new byte[]{},
                    new byte[]{}), body);
            Config config = new Gson().fromJson(json, Config.class);

            ArrayList<Episode> items = new ArrayList<>();
            ArrayList<String> xyqIds = new ArrayList<>();
            parseDefault(path, new Episode(pickUrl(id, config)), items, xyqIds);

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
            if( nameCounts.size() <= 1 ) StringUtil2.multiSource = true;
            else StringUtil2.multiSource = false;

            if( totalItemCount <= 10 ) StringUtil2.shortList = true;
            else StringUtil2.shortList = false;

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

    public final String resolvePlayer(String token, String[] params) {
        try {
            if(params[0].startsWith(
                    ByteStrings.decode(new byte[]{},new byte[]{}) )) {
                VodResponse response = new VodResponse();
                response.setUrl("");
                return response.toString();
            }

            try {
                if(loadingDialog != null) loadingDialog.dismiss();
            } catch (Exception ignored) { }

            if( token.startsWith(
                    ByteStrings.decode(new byte[]{},new byte[]{}) ) ||
            token.startsWith( ByteStrings.decode(new byte[]{},new byte[]{}) ) ) {
                String proxyUrl = SessionHolder.instance.buildProxyUrl(page, params[0], params[1]);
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

}
