/*
 * Implements a video-site spider that scrapes pages and JSON endpoints and converts them into
 * class lists, video lists, detail records and play urls. init must run first: it stores the
 * optional base url, fetches the home page once to find the search path, and fills a fixed
 * category map that later calls read. Page handlers take the data of the first element a selector
 * matches, parse it as JSON and map a nested object or array onto SearchItem, SearchFilters or
 * DetailInfo. Every request goes through client() and a fresh buildParams() map, and image and
 * play urls pass through getProxyDownloadUrl.
 */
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
    /**
     * Holds the extend value from init, or null when it was empty; it decides which client is
     * built and whether urls are rewritten through the proxy.
     */
    private String baseUrl;
    /**
     * Maps the class id shown to the user to the type value sent in categoryContent; insertion
     * order fixes the order of classes in homeContent.
     */
    private LinkedHashMap<String, String> categories;

    /**
     * Set by init and inserted into every search url; stays empty when no link matched.
     */
    private String searchPath;

    /**
     * Decoded once in the static block and shared by all instances.
     */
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
        // A null or empty extend both leave baseUrl null, so getProxyDownloadUrl returns urls
        // unchanged and client() takes the fallback path.
        if (!TextUtils.isEmpty(extend)) {
            this.baseUrl = extend;
        } else {
            this.baseUrl = null;
        }
        HttpClient.setBaseUrl(this.baseUrl);
        OkHttpClient client = client();
        HashMap params = buildParams();
        // This home page fetch is used here only to find the search path.
        Document source = Jsoup.parse(HttpClient.get(client, homeUrl, params));

        // The five categories are fixed constants, not read from the fetched page.
        this.categories = new LinkedHashMap<>();
        this.categories.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        this.categories.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        this.categories.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        this.categories.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        this.categories.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));

        // The search path is the fourth segment of the first matching link, or empty when none matches
        String searchPath = "";
        Iterator iterator = TaskUtil.select(new byte[]{}, new byte[]{}, source);
        while (iterator.hasNext()) {
            // Each match is cast to Element, but only attr is used, so it is held as a Node.
            Node node = (Element) iterator.next();
            if (node.attr(ByteStrings.decode(new byte[]{}, new byte[]{})).contains(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                // If the split yields three or fewer parts, index 3 throws and init fails without
                // setting searchPath.
                searchPath = node.attr(ByteStrings.decode(new byte[]{}, new byte[]{})).split(ByteStrings.decode(new byte[]{}, new byte[]{}))[3];
                break;
            }
        }
        // The local shadows the field, so the field is written only once the loop ends.
        this.searchPath = searchPath;
    }

    /**
     * Uses HttpClient.createClient(true) when a base url is set; otherwise the Spider client,
     * falling back to HttpClient.defaultClient if that throws any Throwable.
     */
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

    /**
     * Builds a new three-entry map on each call and passes it with every request; the third value
     * is homeUrl.
     */
    private static HashMap buildParams() {
        HashMap hashMap = new HashMap<>();
        hashMap.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        hashMap.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
        hashMap.put(ByteStrings.decode(new byte[]{}, new byte[]{}), homeUrl);
        return hashMap;
    }

    @SneakyThrows
    public String homeContent(boolean filter) {
        ArrayList<VodClass> classes = new ArrayList<>();
        Iterator<Map.Entry<String, String>> entries = this.categories.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, String> entry = entries.next();
            classes.add(new VodClass(entry.getKey(), entry.getValue()));
        }
        LinkedHashMap filters = new LinkedHashMap<>();
        OkHttpClient client = client();
        Iterator<VodClass> it = classes.iterator();
        while (it.hasNext()) {
            VodClass vodClass = it.next();
            StringBuilder sb = new StringBuilder();
            sb.append(homeUrl);
            sb.append(vodClass.getKey());
            String url = Decoder.append(new byte[]{}, new byte[]{}, sb);
            SearchFilters searchFilters = JsonUtil.fromJson(new JSONObject(Jsoup.parse(HttpClient.get(client, url, buildParams())).select(ByteStrings.decode(new byte[]{}, new byte[]{})).get(0).data()).getJSONObject(ByteStrings.decode(new byte[]{}, new byte[]{})).getJSONObject(ByteStrings.decode(new byte[]{}, new byte[]{})).getJSONObject(ByteStrings.decode(new byte[]{}, new byte[]{})).toString(), SearchFilters.class);
            // Filters are keyed by the same class key the class list uses.
            filters.put(vodClass.getKey(), searchFilters.getFilters());
        }
        return VodResponse.ofClassFilters(classes, filters);
    }

    /**
     * Fetches the home page again and reads a JSON array of groups, each holding its own items.
     */
    @SneakyThrows
    public String homeVideoContent() {
        ArrayList<VodItem> videos = new ArrayList<>();
        OkHttpClient client = client();
        HashMap params = buildParams();
        Iterator<SearchItem> it = SearchItem.parseList(new JSONObject(Jsoup.parse(HttpClient.get(client, homeUrl, params)).select(ByteStrings.decode(new byte[]{}, new byte[]{})).get(0).data()).getJSONObject(ByteStrings.decode(new byte[]{}, new byte[]{})).getJSONObject(ByteStrings.decode(new byte[]{}, new byte[]{})).getJSONArray(ByteStrings.decode(new byte[]{}, new byte[]{})).toString()).iterator();

        while (it.hasNext()) {

            SearchItem searchItem = it.next();

            // One group, matched by name, is skipped; the items of all other groups are flattened
            // into a single list.
            if (!searchItem.getName().equals(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                Iterator<SearchItem> items = searchItem.getItems().iterator();
                while (items.hasNext()) {
                    SearchItem item = items.next();
                    item.setPic(getProxyDownloadUrl(item.getPic()));
                    videos.add(item.toVod());
                }
            }
        }
        return VodResponse.ofList(videos);
    }

    /**
     * tid must be a key of categories, or the query type is null. A null hashMap throws at the
     * first containsKey.
     */
    @Override
    @SneakyThrows
    public String categoryContent(String tid, String pg, boolean filter, HashMap<String, String> hashMap) {
        CategoryQuery categoryQuery = new CategoryQuery();
        categoryQuery.setType(this.categories.get(tid));

        String lang = "";
        if (hashMap.containsKey(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
            lang = hashMap.get(ByteStrings.decode(new byte[]{}, new byte[]{}));
        }
        // An empty value is treated like a missing key, so the query keeps its unset field.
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

        // Page size is fixed at 16, so pg "2" asks for the second block of 16 items; a non-numeric
        // pg throws NumberFormatException.
        categoryQuery.setPageSize(16);
        categoryQuery.setPage(Integer.parseInt(pg));

        String query = categoryQuery.toString();
        OkHttpClient client = client();
        HashMap params = buildParams();

        // The query object's string form is posted as the request body.
        JSONObject json = new JSONObject(HttpClient.post(client, categoryUrl, query, params).getBody());
        List<SearchItem> list = SearchItem.parseList(json.getJSONObject(ByteStrings.decode(new byte[]{}, new byte[]{})).getJSONArray(ByteStrings.decode(new byte[]{}, new byte[]{})).toString());
        ArrayList<VodItem> videos = new ArrayList<>();
        Iterator<SearchItem> it = list.iterator();
        while (it.hasNext()) {
            SearchItem searchItem = it.next();
            searchItem.setPic(getProxyDownloadUrl(searchItem.getPic()));
            videos.add(searchItem.toVod());
        }
        return VodResponse.ofList(videos);
    }


    /**
     * Only the first id is read; an empty list throws IndexOutOfBoundsException.
     */
    @SneakyThrows
    public String detailContent(List<String> list) {
        OkHttpClient client = client();
        String id = list.get(0);

        DetailInfo node = JsonUtil.fromJson(new JSONObject(Jsoup.parse(HttpClient.get(client, detailUrl.concat(id), buildParams())).select(ByteStrings.decode(new byte[]{}, new byte[]{})).get(0).data()).getJSONObject(ByteStrings.decode(new byte[]{}, new byte[]{})).getJSONObject(ByteStrings.decode(new byte[]{}, new byte[]{})).getJSONObject(ByteStrings.decode(new byte[]{}, new byte[]{})).toString(), DetailInfo.class);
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
        // All episodes go under one play source, named by a constant.
        vodItem.setPlayFrom(ByteStrings.decode(new byte[]{}, new byte[]{}));
        ArrayList<String> playUrls = new ArrayList<>();
        Iterator<Episode> it = node.getEpisodes().iterator();
        while (it.hasNext()) {
            Episode episode = it.next();
            StringBuilder sb = new StringBuilder();
            // Each entry is name, separator, url; two episodes give "n1", sep, "u1", join, "n2",
            // sep, "u2" after the join below.
            sb.append(episode.getName());
            sb.append(ByteStrings.decode(new byte[]{}, new byte[]{}));
            sb.append(episode.getUrl());
            playUrls.add(sb.toString());
        }

        vodItem.setPlayUrl(TextUtils.join(ByteStrings.decode(new byte[]{}, new byte[]{}), playUrls));
        return VodResponse.ofVod(vodItem);
    }

    @SneakyThrows
    public String searchContent(String key, boolean quick) {
        ArrayList<VodItem> videos = new ArrayList<>();

        // The keyword is form-encoded, so a space becomes "+"; searchPath sits between two
        // constant parts and is empty if init found no match.
        String url = ByteStrings.decode(new byte[]{}, new byte[]{}) + this.searchPath + ByteStrings.decode(new byte[]{}, new byte[]{}) + URLEncoder.encode(key);

        String htmlStr = HttpClient.get(client(), url, buildParams());

        JSONObject json;
        try {
            json = new JSONObject(htmlStr);
        } catch (Exception e) {
            return "";
        }

        Iterator<SearchItem> it = SearchItem.parseList(json.getJSONObject(ByteStrings.decode(new byte[]{}, new byte[]{})).getJSONArray(ByteStrings.decode(new byte[]{}, new byte[]{})).toString()).iterator();
        while (it.hasNext()) {
            SearchItem searchItem = it.next();
            searchItem.setPic(getProxyDownloadUrl(searchItem.getPic()));
            videos.add(searchItem.toVod());
        }

        return VodResponse.ofList(videos);
    }

    /**
     * id is one url from the playUrl string built by detailContent, returned through the proxy
     * rewrite.
     */
    @Override
    public String playerContent(String flag, String id, List<String> list) {
        VodResponse response = new VodResponse();
        response.setUrl(getProxyDownloadUrl(id));
        return response.toString();
    }

    /**
     * Rewrites only when baseUrl is non-empty and the url starts with a fixed prefix; otherwise
     * the url comes back unchanged. With baseUrl null the check short-circuits, so a null url is
     * returned as null, but with baseUrl set a null url throws.
     */
    public String getProxyDownloadUrl(String url) {
        // Only rewrite through the proxy when a base url was configured
        if (this.baseUrl != null && !this.baseUrl.isEmpty() && url.startsWith(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
            return ProxyHandler.buildProxyUrl(url, 0, this.baseUrl, 0, false);
        }
        return url;
    }

}
