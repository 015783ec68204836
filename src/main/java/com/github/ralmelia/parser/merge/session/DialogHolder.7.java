package com.github.ralmelia.parser.merge.session;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.github.ralmelia.crawler.SpiderDebug;
import com.github.ralmelia.parser.merge.Strings;
import com.github.ralmelia.parser.merge.model.Account;
import com.github.ralmelia.parser.merge.model.ApiResult;
import com.github.ralmelia.parser.merge.model.Config;
import com.github.ralmelia.parser.merge.model.ConfigResult;
import com.github.ralmelia.parser.merge.model.Episode;
import com.github.ralmelia.parser.merge.model.Params;
import com.github.ralmelia.parser.merge.model.SiteItem;
import com.github.ralmelia.parser.merge.search.ImageUtil;
import com.github.ralmelia.parser.merge.search.Messenger;
import com.github.ralmelia.parser.merge.tls.HttpClient;
import com.github.ralmelia.spider.Init;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantLock;

public final class DialogHolder {

    private final ReentrantLock cacheLock;
    public Account client;
    private boolean enabled;
    private static String baseUrl;
    private String baseUrl2;
    private final HashMap headers;
    private long expireAt;
    private Config settings;
    private static String token;
    private AlertDialog dialog;
    private ScheduledExecutorService scheduler;

    public static AlertDialog loadingDialog;

    private void handleFailure(String msg) {
        client.getUser().setMessage(msg);
        client.save();
        SpiderDebug.log(Strings.ByteStrings.decode(new byte[]{},
                new byte[]{}) + msg);
        Messenger.show(Strings.ByteStrings.decode(new byte[]{}, new byte[]{}) + msg);
        Init.execute(new ReloadTask(this, 1));
        cancelTasks();
    }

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
            dialog = new AlertDialog.Builder(Init.getActivity())
                    .setView(frame)
                    .setOnCancelListener(new CancelListener2(this))
                    .setOnDismissListener(
                            new DismissListener(0, this))
                    .show();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Messenger.show(Strings.ByteStrings.decode(new byte[]{},
                    new byte[]{}));
        } catch (Exception ignored) {
        }
    }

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
        Init.run(new ResetTask2(this, 1));
    }

    public static HashMap emptyParams() {
        HashMap map = new HashMap();
        map.put(Strings.ByteStrings.decode(new byte[]{},
                new byte[]{}), Strings.ByteStrings.decode(new byte[]{},
                new byte[]{}));
        return map;
    }

    private void cancelTasks() {
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
        Init.run(new ShutdownTask(this, 1));
    }

    private static String pickUrl(String url, Config cfg) {
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        if (cfg.getItems().isEmpty()) {
            return "";
        }
        Episode src = (Episode) cfg.getItems().get(0);
        return src.getType().equals(Strings.ByteStrings.decode(new byte[]{}, new byte[]{}))
                ? src.getUrl()
                : Strings.ByteStrings.decode(new byte[]{}, new byte[]{});
    }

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

    private boolean handleRedirect(String text) {
        if (!text.contains(Strings.ByteStrings.decode(new byte[]{}, new byte[]{}))) {
            return false;
        }
        Messenger.show(Strings.ByteStrings.decode(new byte[]{}, new byte[]{}));
        client.getState().reset();
        return true;
    }

    private void parseDefault(String raw, Episode src,
                              ArrayList<SiteItem> siteList, ArrayList<String> danmuList) {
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
                String raw = postJson(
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
                try {
                    cacheLock.unlock();
                } catch (Exception ignored) {
                }
            }
        }
        return false;
    }
}
