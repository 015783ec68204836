package com.github.ralmelia.spider;

import android.content.Context;
import android.text.TextUtils;

import com.github.ralmelia.crawler.Spider;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.Jsoup;
import com.github.ralmelia.parser.merge.download.ProxyHandler;
import com.github.ralmelia.parser.merge.filter.CategoryQuery;
import com.github.ralmelia.parser.merge.filter.DetailInfo;
import com.github.ralmelia.parser.merge.filter.Episode;
import com.github.ralmelia.parser.merge.filter.SearchFilters;
import com.github.ralmelia.parser.merge.filter.SearchItem;
import com.github.ralmelia.parser.merge.model.VodClass;
import com.github.ralmelia.parser.merge.model.VodItem;
import com.github.ralmelia.parser.merge.model.VodResponse;
import com.github.ralmelia.parser.merge.session.Decoder;
import com.github.ralmelia.parser.merge.session.JsonUtil;
import com.github.ralmelia.parser.merge.task.TaskUtil;
import com.github.ralmelia.parser.merge.util.ByteStrings;
import com.github.ralmelia.parser.merge.tls.HttpClient;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class Star extends Spider {
    private String baseUrl;
    private LinkedHashMap<String, String> categories;

    private String searchPath;

    private static final String homeUrl;
    private static final String detailUrl;
    private static final String categoryUrl;

    static {
        categoryUrl = ByteStrings.decode(new byte[]{}, new byte[]{});
        ByteStrings.decode(new byte[]{}, new byte[]{});
        homeUrl = ByteStrings.decode(new byte[]{}, new byte[]{});
        detailUrl = ByteStrings.decode(new byte[]{}, new byte[]{});
    }

    @Override
    public void init(Context context, String extend) {
        if (!TextUtils.isEmpty(extend)) {
            this.baseUrl = extend;
        } else {
            this.baseUrl = null;
        }
        HttpClient.setBaseUrl(this.baseUrl);
        OkHttpClient client = client();
        HashMap params = buildParams();
        Document source = Jsoup.parse(HttpClient.get(client, homeUrl, params));

        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        this.categories = map;
        this.categories.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        this.categories.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        this.categories.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        this.categories.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));

        // The search path is the fourth segment of the first matching link, or empty when none matches
        String path = "";
        String searchPath = path;
        Iterator iterator = TaskUtil.select(new byte[]{}, new byte[]{}, source);
        while (iterator.hasNext()) {
            Node node = (Element) iterator.next();
            if (node.attr(ByteStrings.decode(new byte[]{}, new byte[]{})).contains(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                String tid = node.attr(ByteStrings.decode(new byte[]{}, new byte[]{})).split(ByteStrings.decode(new byte[]{}, new byte[]{}))[3];
                searchPath = tid;
                break;
            }
        }
        this.searchPath = searchPath;
    }

    @Override
    public OkHttpClient client() {
        if (!TextUtils.isEmpty(this.baseUrl)) {
            return HttpClient.createClient(true);
        }
        try {
            return super.client();
        } catch (Throwable e) {
            return HttpClient.defaultClient();
        }
    }

    private static HashMap buildParams() {
        HashMap hashMap = new HashMap<>();
        hashMap.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        hashMap.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        hashMap.put(ByteStrings.decode(new byte[]{}, new byte[]{}), homeUrl);
        return hashMap;
    }

    @SneakyThrows
    public String homeContent(boolean filter) {
        ArrayList arrayList = new ArrayList<>();
        Iterator<Map.Entry<String, String>> entries = this.categories.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, String> entry = entries.next();
            arrayList.add(new VodClass(entry.getKey(), entry.getValue()));
        }
        LinkedHashMap linkedHashMap = new LinkedHashMap<>();
        OkHttpClient okHttpClient = client();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            VodClass keyValue = (VodClass) it.next();
            StringBuilder sb = new StringBuilder();
            sb.append(homeUrl);
            sb.append(keyValue.getKey());
            String password = Decoder.append(new byte[]{}, new byte[]{}, sb);
            SearchFilters searchFilters = (SearchFilters) JsonUtil.fromJson(new JSONObject(Jsoup.parse(HttpClient.get(okHttpClient, password, buildParams())).select(ByteStrings.decode(new byte[]{}, new byte[]{})).get(0).data()).getJSONObject(ByteStrings.decode(new byte[]{}, new byte[]{})).getJSONObject(ByteStrings.decode(new byte[]{}, new byte[]{})).getJSONObject(ByteStrings.decode(new byte[]{}, new byte[]{})).toString(), SearchFilters.class);
            linkedHashMap.put(keyValue.getKey(), searchFilters.getFilters());
        }
        return VodResponse.ofClassFilters(arrayList, linkedHashMap);
    }

    @SneakyThrows
    public String homeVideoContent() {
        ArrayList arrayList = new ArrayList<>();
        OkHttpClient client = client();
        HashMap params = buildParams();
        Iterator<SearchItem> it = SearchItem.parseList(new JSONObject(Jsoup.parse(HttpClient.get(client, homeUrl, params)).select(ByteStrings.decode(new byte[]{}, new byte[]{})).get(0).data()).getJSONObject(ByteStrings.decode(new byte[]{}, new byte[]{})).getJSONObject(ByteStrings.decode(new byte[]{}, new byte[]{})).getJSONArray(ByteStrings.decode(new byte[]{}, new byte[]{})).toString()).iterator();

        while (it.hasNext()) {

            SearchItem searchItem = it.next();

            if (!searchItem.getName().equals(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                Iterator<SearchItem> it2 = searchItem.getItems().iterator();
                while (it2.hasNext()) {
                    SearchItem searchItem2 = it2.next();
                    searchItem2.setPic(getProxyDownloadUrl(searchItem2.getPic()));
                    arrayList.add(searchItem2.toVod());
                }
            }
        }
        return VodResponse.ofList(arrayList);
    }

    @Override
    @SneakyThrows
    public String categoryContent(String tid, String pg, boolean filter, HashMap<String, String> hashMap) {
        CategoryQuery categoryQuery = new CategoryQuery();
        categoryQuery.setType(this.categories.get(tid));

        boolean hasLang = hashMap.containsKey(ByteStrings.decode(new byte[]{}, new byte[]{}));
        String lang = "";
        if (hasLang) {
            lang = hashMap.get(ByteStrings.decode(new byte[]{}, new byte[]{}));
        }
        if (lang.length() > 0) {
            categoryQuery.setLang(lang);
        }

        String year = "";
        if (hashMap.containsKey(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
            year = hashMap.get(ByteStrings.decode(new byte[]{}, new byte[]{}));
        }
        if (year.length() > 0) {
            categoryQuery.setYear(year);
        }

        String sort = "";
        if (hashMap.containsKey(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
            sort = hashMap.get(ByteStrings.decode(new byte[]{}, new byte[]{}));
        }
        if (sort.length() > 0) {
            categoryQuery.setSort(sort);
        }

        categoryQuery.setPageSize(16);
        categoryQuery.setPage(Integer.parseInt(pg));

        String query = categoryQuery.toString();
        OkHttpClient client = client();
        HashMap params = buildParams();

        JSONObject jSONObject = new JSONObject(HttpClient.post(client, categoryUrl, query, params).getBody());
        List<SearchItem> list = SearchItem.parseList(jSONObject.getJSONObject(ByteStrings.decode(new byte[]{}, new byte[]{})).getJSONArray(ByteStrings.decode(new byte[]{}, new byte[]{})).toString());
        ArrayList arrayList2 = new ArrayList<>();
        Iterator<SearchItem> it = list.iterator();
        while (it.hasNext()) {
            SearchItem searchItem = it.next();
            searchItem.setPic(getProxyDownloadUrl(searchItem.getPic()));
            arrayList2.add(searchItem.toVod());
        }
        return VodResponse.ofList(arrayList2);
    }


    @SneakyThrows
    public String detailContent(List<String> list) {
        OkHttpClient client = client();
        String id = list.get(0);

        DetailInfo node = (DetailInfo) JsonUtil.fromJson(new JSONObject(Jsoup.parse(HttpClient.get(client, detailUrl.concat(id), buildParams())).select(ByteStrings.decode(new byte[]{}, new byte[]{})).get(0).data()).getJSONObject(ByteStrings.decode(new byte[]{}, new byte[]{})).getJSONObject(ByteStrings.decode(new byte[]{}, new byte[]{})).getJSONObject(ByteStrings.decode(new byte[]{}, new byte[]{})).toString(), DetailInfo.class);
        VodItem vodItem = new VodItem();
        vodItem.setId(list.get(0));
        vodItem.setName(node.getName());
        vodItem.setPic(getProxyDownloadUrl(node.getPic()));
        vodItem.setTypeName(node.getTypeName());
        vodItem.setYear(node.getYear());
        vodItem.setArea(node.getArea());
        vodItem.setRemarks(node.getRemarks());
        vodItem.setActor(node.getActor());
        vodItem.setDirector(node.getDirector());
        vodItem.setContent(node.getContent());
        vodItem.setPlayFrom(ByteStrings.decode(new byte[]{}, new byte[]{}));
        ArrayList arrayList = new ArrayList<>();
        Iterator<Episode> it = node.getEpisodes().iterator();
        while (it.hasNext()) {
            Episode epidode = it.next();
            StringBuilder sb = new StringBuilder();
            sb.append(epidode.getName());
            sb.append(ByteStrings.decode(new byte[]{}, new byte[]{}));
            sb.append(epidode.getUrl());
            arrayList.add(sb.toString());
        }

        vodItem.setPlayUrl(TextUtils.join(ByteStrings.decode(new byte[]{}, new byte[]{}), arrayList));
        return VodResponse.ofVod(vodItem);
    }

    @SneakyThrows
    public String searchContent(String key, boolean quick) {
        ArrayList arrayList = new ArrayList<>();

        String url = ByteStrings.decode(new byte[]{}, new byte[]{}) + this.searchPath + ByteStrings.decode(new byte[]{}, new byte[]{}) + URLEncoder.encode(key);

        String htmlStr = HttpClient.get(client(), url, buildParams());

        String result = "";
        JSONObject jSONObject;
        try {
            jSONObject = new JSONObject(htmlStr);
        } catch (Exception e) {
            return result;
        }

        Iterator<SearchItem> it = SearchItem.parseList(jSONObject.getJSONObject(ByteStrings.decode(new byte[]{}, new byte[]{})).getJSONArray(ByteStrings.decode(new byte[]{}, new byte[]{})).toString()).iterator();
        while (it.hasNext()) {
            SearchItem searchItem = it.next();
            searchItem.setPic(getProxyDownloadUrl(searchItem.getPic()));
            arrayList.add(searchItem.toVod());
        }

        result = VodResponse.ofList(arrayList);
        return result;
    }

    @Override
    public String playerContent(String flag, String id, List<String> list) {
        VodResponse response = new VodResponse();
        response.setUrl(getProxyDownloadUrl(id));
        return response.toString();
    }

    public String getProxyDownloadUrl(String url) {
        String hostUrl;

        // Only rewrite through the proxy when a base url was configured
        String baseUrl = this.baseUrl;
        if (baseUrl != null && !baseUrl.isEmpty() && url.startsWith(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
            hostUrl = ProxyHandler.buildProxyUrl(url, 0, this.baseUrl, 0, false);
        } else {
            hostUrl = url;
        }
        return hostUrl;
    }

}
