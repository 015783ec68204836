/*
 * Stand-in for the host app's class com.github.ralmelia.crawler.Spider: the abstract base that the host
 * app hands every spider of this plug-in. The host is not rebuilt here; each method answers what a plain
 * base answers (an empty result), and the spiders override what they serve.
 */
package com.github.ralmelia.crawler;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;

public abstract class Spider {
    private static OkHttpClient client;

    public void init(Context context) throws Exception {
    }

    public void init(Context context, String extend) throws Exception {
        init(context);
    }

    public OkHttpClient client() {
        if (client == null) client = new OkHttpClient();
        return client;
    }

    public String homeContent(boolean filter) throws Exception {
        return "";
    }

    public String homeVideoContent() throws Exception {
        return "";
    }

    public String categoryContent(String tid, String pg, boolean filter, HashMap<String, String> extend) throws Exception {
        return "";
    }

    public String detailContent(List<String> ids) throws Exception {
        return "";
    }

    public String searchContent(String key, boolean quick) throws Exception {
        return "";
    }

    public String searchContent(String key, boolean quick, String pg) throws Exception {
        return "";
    }

    public String playerContent(String flag, String id, List<String> vipFlags) throws Exception {
        return "";
    }
}
