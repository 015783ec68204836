package com.github.ralmelia.parser.merge.session;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.EditText;

import com.github.ralmelia.crawler.SpiderDebug;
import com.github.ralmelia.parser.merge.api.Account;
import com.github.ralmelia.parser.merge.api.ApiResponse;
import com.github.ralmelia.parser.merge.api.ApiResult;
import com.github.ralmelia.parser.merge.api.Config;
import com.github.ralmelia.parser.merge.api.Episode;
import com.github.ralmelia.parser.merge.api.FileEntry;
import com.github.ralmelia.parser.merge.api.SiteItem;
import com.github.ralmelia.parser.merge.model.Subtitle;
import com.github.ralmelia.parser.merge.model.VodResponse;
import com.github.ralmelia.parser.merge.search.StringUtil2;
import com.github.ralmelia.parser.merge.strings.ByteStrings;
import com.github.ralmelia.parser.merge.tls.HttpClient;
import com.github.ralmelia.parser.merge.tls.HttpResult;
import com.github.ralmelia.spider.Init;
import com.github.ralmelia.spider.Proxy;
import com.github.ralmelia.spider.merge.TextCodec;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public final class DialogHolder {

    public static AlertDialog loadingDialog;
    public Account client;
    private final HashMap aliases;
    private String settings;
    private long expireAt;
    private static String token;
    private final ReentrantLock lock;
    private Config config;
    private HashMap extraParams;
    private final ArrayList history;
    private ScheduledExecutorService scheduler;

    // Builds the player response: stream urls ordered by the preferred keys, plus subtitles.
    private String buildResponse(String[] items) {
        Episode data;
        try {
            refreshCache(items[0]);
            SpiderDebug.log(ByteStrings.text(new byte[]{}, new byte[]{}) + items[1]);
            if (client.getSession().getItems().isEmpty()) loadSite(items[0]);
            JsonObject map = new JsonObject();
            map.addProperty(ByteStrings.text(new byte[]{}, new byte[]{}), items[1]);
            map.addProperty(ByteStrings.text(new byte[]{}, new byte[]{}), items[0]);
            map.addProperty(ByteStrings.text(new byte[]{}, new byte[]{}), "");
            map.addProperty(ByteStrings.text(new byte[]{}, new byte[]{}), ByteStrings.text(new byte[]{}, new byte[]{}));
            map.addProperty(ByteStrings.text(new byte[]{}, new byte[]{}), 600);
            map.addProperty(ByteStrings.text(new byte[]{}, new byte[]{}), true);
            map.addProperty(ByteStrings.text(new byte[]{}, new byte[]{}), true);
            String response = fetchWithRetry(ByteStrings.text(new byte[]{}, new byte[]{}), map.toString(), items[0], true);
            ApiResponse rr = new Gson().fromJson(response, ApiResponse.class);
            data = rr.getResult();
        } catch (Exception e) {
            e.printStackTrace();
            data = new Episode();
        }
        List urls;
        if (!data.getStreams().isEmpty()) {
            List<SiteItem> headers = data.getStreams();
            ArrayList<String> localUrls = new ArrayList<>();
            String[] selected = settings.split(ByteStrings.text(new byte[]{}, new byte[]{}));
            for (String key : selected) {
                if (key.startsWith(ByteStrings.text(new byte[]{}, new byte[]{}))) continue;
                for (int k = headers.size(); --k >= 0; ) {
                    if (headers.get(k).getKey().toLowerCase().equals(key) || key.equals(ByteStrings.text(new byte[]{}, new byte[]{}))) {
                        String name = (String) aliases.get(headers.get(k).getKey().toLowerCase());
                        name = TextUtils.isEmpty(name) ? headers.get(k).getKey() : name;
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
        ArrayList episodes = parseItems(items);
        List<Subtitle> parsedItems = new ArrayList<>();
        for (SiteItem search : data.getSubtitles()) {
            Subtitle subtitle = new Subtitle();
            subtitle.url(search.getUrl());
            subtitle.name(search.getLabel());
            subtitle.lang(search.getLabel());
            parsedItems.add(subtitle.format(TextCodec.encode("")));
        }
        episodes.addAll(parsedItems);
        VodResponse vod = new VodResponse();
        vod.setUrlList(urls);
        vod.resetFormat();
        vod.setSubs(episodes);
        vod.setHeaderMap(baseParams());
        return vod.toString();
    }

    public static ArrayList parseItems(String[] items) {
        ArrayList<Subtitle> subtitles = new ArrayList<>();
        for (String item : items) {
            if (item.contains(ByteStrings.text(new byte[]{}, new byte[]{}))) {
                String[] link = item.split(ByteStrings.text(new byte[]{}, new byte[]{}));
                String url = Proxy.getUrl() + ByteStrings.text(new byte[]{}, new byte[]{}) + items[0] + ByteStrings.text(new byte[]{}, new byte[]{}) + link[2];
                Subtitle subtitle = new Subtitle();
                subtitle.name(link[0]);
                Subtitle formatted = subtitle.format(link[1]);
                formatted.url(url);
                subtitles.add(formatted);
            }
        }
        return subtitles;
    }

    public static void onSearchSubmit(DialogHolder holder, EditText input) {
        String keyword = input.getText().toString();
        holder.dismissDialog();
        Init.execute(new TitleDialogTask(holder, keyword, 0));
    }

    public static void dismissAndRun(DialogHolder holder, String arg) {
        try {
            if (loadingDialog != null) loadingDialog.dismiss();
        } catch (Exception ignored) {}
        Init.execute(new DebugRunTask(0, arg));
    }

    public static void retryAfterDelay(DialogHolder holder, String arg) {
        SystemClock.sleep(500);
        try {
            if (loadingDialog != null) loadingDialog.dismiss();
        } catch (Exception ignored) {}
        Init.execute(new DebugRunTask(0, arg));
    }

    // Collects the entries of a listing page by page; nested entries are handed to parseDefault.
    private void collectEntries(String site, FileEntry episode, ArrayList out, ArrayList pendingRefs, String token) {
        ArrayList<FileEntry> nested = new ArrayList<>();
        JsonObject map = new JsonObject();
        map.addProperty(ByteStrings.text(new byte[]{}, new byte[]{}), 200);
        map.addProperty(ByteStrings.text(new byte[]{}, new byte[]{}), site);
        map.addProperty(ByteStrings.text(new byte[]{}, new byte[]{}), episode.getName());
        map.addProperty(ByteStrings.text(new byte[]{}, new byte[]{}), ByteStrings.text(new byte[]{}, new byte[]{}));
        map.addProperty(ByteStrings.text(new byte[]{}, new byte[]{}), ByteStrings.text(new byte[]{}, new byte[]{}));
        if (token.length() > 0) map.addProperty(ByteStrings.text(new byte[]{}, new byte[]{}), token);
        String a1 = requestApi(ByteStrings.text(new byte[]{}, new byte[]{}), map.toString(), site, true);
        FileEntry obj = (FileEntry) JsonUtil.fromJson(a1, FileEntry.class);
        for (FileEntry item : obj.getItems()) {
            if (item.getType().equals(ByteStrings.text(new byte[]{}, new byte[]{}))) nested.add(item);
            else if (item.getStatus().equals(ByteStrings.text(new byte[]{}, new byte[]{})) || item.getStatus().equals(ByteStrings.text(new byte[]{}, new byte[]{}))) {
                item.setFlag(episode.getFlag());
                out.add(item);
            } else if (StringUtil2.isValidUrl(item.getUrl())) pendingRefs.add(item);
        }
        if (obj.getNext().length() > 0) collectEntries(site, episode, out, pendingRefs, obj.getNext());
        for (FileEntry ref : nested) parseDefault(site, ref, out, pendingRefs);
    }

    public static void startPolling(DialogHolder holder, ApiResult response) {
        HashMap headers = response.getHeaders();
        holder.scheduler = Executors.newScheduledThreadPool(1);
        holder.scheduler.scheduleAtFixedRate(new LoadTask(holder, headers, 0), 1, 1, TimeUnit.SECONDS);
    }

    // Retries after renewing the token or after a pause, depending on the response body.
    private String requestWithRetry(int retries, String path, String payload) {
        if (!path.startsWith(ByteStrings.text(new byte[]{}, new byte[]{}))) path = ByteStrings.text(new byte[]{}, new byte[]{}) + path;
        if (client.getCredentials().getExpire() < System.currentTimeMillis() / 1000) renewToken();
        HashMap headers = baseParams();
        headers.put(ByteStrings.text(new byte[]{}, new byte[]{}), client.getCredentials().getToken());
        boolean retry = false;
        HttpResult response = HttpClient.request(false, path, payload, headers);
        StringBuilder builder = new StringBuilder();
        builder.append(response.getUrl());
        ByteAppender.append(new byte[]{}, new byte[]{}, builder, path);
        SpiderDebug.log(builder.append(ByteStrings.text(new byte[]{}, new byte[]{})).append(response.getBody()).toString());
        if (retries > 0) {
            String body = response.getBody();
            if (body.contains(ByteStrings.text(new byte[]{}, new byte[]{}))
                    || body.contains(ByteStrings.text(new byte[]{}, new byte[]{}))
                    || body.contains(ByteStrings.text(new byte[]{}, new byte[]{}))
                    || body.contains(ByteStrings.text(new byte[]{}, new byte[]{}))
                    || body.contains(ByteStrings.text(new byte[]{}, new byte[]{}))) {
                retry = renewToken();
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

    public static void recordHistory(DialogHolder holder, String url) {
        SystemClock.sleep(3000);
        holder.history.add(0, url);
        SystemClock.sleep(4000);
        holder.removeInvalidUrls();
    }

    public static void reload(DialogHolder holder) {
        holder.dismissDialog();
        Init.execute(new AbortTask(holder, 2));
    }
}
