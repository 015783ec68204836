package com.github.ralmelia.parser.merge.session;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.github.ralmelia.crawler.SpiderDebug;
import com.github.ralmelia.parser.merge.model.Account;
import com.github.ralmelia.parser.merge.model.ApiResponse;
import com.github.ralmelia.parser.merge.model.ApiResult;
import com.github.ralmelia.parser.merge.model.Config;
import com.github.ralmelia.parser.merge.search.IoUtil;
import com.github.ralmelia.parser.merge.search.UrlResolver;
import com.github.ralmelia.parser.merge.tls.HttpClient;
import com.github.ralmelia.parser.merge.tls.HttpResult;
import com.github.ralmelia.parser.merge.util.ByteStrings;
import com.github.ralmelia.spider.Init;
import com.github.ralmelia.spider.Proxy;
import com.github.ralmelia.spider.merge.TextCodec;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.OkHttpClient;

public final class DialogHolder {
    public Account client;
    public static AlertDialog loadingDialog;
    private Config settings;
    private boolean enabled;
    private String baseUrl2;
    private HashMap extraParams;
    private long expireAt;
    private final HashMap headers;
    private final ArrayList history;
    private final HashMap aliases;
    private final ReentrantLock lock;
    private AlertDialog dialog;
    private final ReentrantLock cacheLock2;
    private static String token;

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
            Init.execute(new CleanupRunnable(holder, result, 0));
            throw t;
        }
        if (launched) {
            Init.execute(new SuccessRunnable(holder, result, 0));
        } else {
            Init.execute(new FallbackRunnable(holder, result, 0));
        }
    }

    public static void addRecent(DialogHolder holder, String entry) {
        SystemClock.sleep(3000);
        holder.history.add(0, entry);
        SystemClock.sleep(4000);
        holder.removeInvalidUrls();
    }

    public static void dismissDialogAndRun(DialogHolder holder, String message) {
        SystemClock.sleep(1500);
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception ex) {}
        Init.run(new DialogTask(holder, message, 0));
    }

    public static void fetchAndApply(DialogHolder holder, Map params) {
        HttpResult response = HttpClient.get(false, 
                                         ByteStrings.decode(new byte[]{}, new byte[]{}), 
                                         params, null);
        ApiResult result = ApiResult.fromJson(response.getBody()).getData().getResult();
        if (result.isValid()) {
            holder.handleFailure(result.getValue());
        }
    }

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

    private String buildPlayUrls(String cacheId, String header, String cookie) {
        try {
            refreshCache(cacheId);
            if (client.getUser().getId().isEmpty()) {
                ensureAccount(cacheId);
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
            String decryptedData = selectUrl(cookie, response.getData().getList());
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
                expireAt = Long.parseLong(sanitizer.getValue(ByteStrings.decode(new byte[]{}, new byte[]{}))) - 600 - System.currentTimeMillis() / 1000;
                SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}) + expireAt);
            }
            
            SpiderDebug.log(ByteStrings.decode(new byte[]{}, new byte[]{}) + decryptedData);
            String s5Urls = UrlResolver.fetch(decryptedData, baseParams(), false);
            ArrayList<String> urlList = new ArrayList<>();
            extraParams = new HashMap();
            String[] segments = s5Urls.split(TextCodec.decode(""));
            int index = 0;
            
            // Replace each segment line with a proxy address and keep its absolute address by index
            for (String segment : segments) {
                if (segment.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                    index++;
                    if (segment.startsWith(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                        extraParams.put(String.valueOf(index), segment);
                    } else {
                        Uri uri = Uri.parse(decryptedData);
                        String path = uri.getPath();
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

    public static void showInputDialog(DialogHolder holder) {
        try {
            int margin = ByteStrings.dpToPx(16);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2);
            FrameLayout container = new FrameLayout(Init.context());
            params.setMargins(margin, margin, margin, margin);
            EditText editText = new EditText(Init.context());
            container.addView(editText, params);
            
            holder.dialog = new AlertDialog.Builder(Init.getActivity())
                    .setTitle(ByteStrings.decode(new byte[]{}, new byte[]{}))
                    .setView(container)
                    .setNeutralButton(ByteStrings.decode(new byte[]{}, new byte[]{}), new NeutralClickListener(holder))
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new PositiveClickListener(holder, editText))
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void dismissDialogAndExecute(DialogHolder holder, String message) {
        try {
            Dialog current = loadingDialog;
            if (current != null) {
                current.dismiss();
            }
        } catch (Exception ex) {}
        Init.execute(new DebugRunTask(0, message));
    }
}
