package com.github.ralmelia.parser.merge.session;
import android.net.UrlQuerySanitizer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LruCache;

import com.github.ralmelia.crawler.SpiderDebug;
import com.github.ralmelia.parser.merge.tls.HttpClient;
import com.github.ralmelia.parser.merge.util.ByteStrings;
import com.github.ralmelia.spider.Init;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public final class DialogHolder {

    private static String sharedValue;
    public com.github.ralmelia.parser.merge.model.Account client;
    private String keyword;
    private HashMap extraParams;
    private boolean verbose;
    private boolean allowProxy;
    private boolean restricted;
    private long timeOffset;
    public String baseUrl3;
    private String lastUrl = "";
    private long lastRequestTime = 0L;
    private static LruCache<String, String> parseCache;
    private final ReentrantLock lock;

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
                if (expire - System.currentTimeMillis() / 1000 - timeOffset < 60)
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
            return new Object[]{200, ByteStrings.decode(new byte[]{}, new byte[]{}), new ByteArrayInputStream((urls + ByteStrings.decode(new byte[]{}, new byte[]{}) + timeOffset).getBytes())};
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            lock.unlock();
        }
    }

    public final Object[] serveRendered(Map<String, String> query) {
        String url = query.get(ByteStrings.decode(new byte[]{}, new byte[]{}));
        String ua = query.get(ByteStrings.decode(new byte[]{}, new byte[]{}));
        String userToken = query.get(ByteStrings.decode(new byte[]{}, new byte[]{}));
        String result = buildPlayUrls(ua, url, userToken);
        return new Object[]{200, ByteStrings.decode(new byte[]{}, new byte[]{}), new ByteArrayInputStream(result.getBytes())};
    }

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
            if (expire - System.currentTimeMillis() / 1000 - timeOffset <= 60) {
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
            if (!url.equals(lastUrl) || System.currentTimeMillis() / 1000 - lastRequestTime > 3) {
                lastUrl = url;
                lastRequestTime = System.currentTimeMillis() / 1000;
                Init.execute(!TextUtils.isEmpty(ua) && ua.equals(ByteStrings.decode(new byte[]{}, new byte[]{})) ? new RefreshTask(this, url, 0) : new ActionTask(this, url, 0));
            }
            SystemClock.sleep(10000);
            return new Object[]{404, ByteStrings.decode(new byte[]{}, new byte[]{}), new ByteArrayInputStream(new String(ByteStrings.decode(new byte[]{}, new byte[]{})).getBytes())};
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final void setVerbose(boolean log) {
        this.verbose = log;
    }

    public final void setReferer(String referer) {
        this.keyword = referer;
    }

    public final void setEnabled(boolean useProxy) {
        this.allowProxy = useProxy;
    }

    public final void setUseProxy(boolean useProxy) {
        this.restricted = !TextUtils.isEmpty(client.getConfig().getMode()) ? client.getConfig().getMode().equals(ByteStrings.decode(new byte[]{}, new byte[]{})) : useProxy;
    }

    public final void setPlayUrl(String playUrl) {
        if (TextUtils.isEmpty(client.getConfig().getPlayUrl())) {
            this.baseUrl3 = playUrl;
            client.getConfig().setPlayUrl(playUrl);
            client.save();
        } else {
            this.baseUrl3 = client.getConfig().getPlayUrl();
        }
    }

}
