/*
 * Builds the JSON text responses. Each static of* factory creates an empty instance, fills some of
 * classes, list, filters or msg, and returns toString(). toString serializes through Gson with
 * HTML escaping off. Default Gson skips null fields, so only what was set appears, but the int
 * fields jx and parse are always written, as 0 unless enabled. Instance setters prepare a playback
 * response (url, header, format, subs, danmaku, paging) for the caller to serialize. Filters
 * arrive either as a ready map or are parsed from a Gson JsonElement or an org.json JSONObject
 * through type tokens.
 */
package com.github.ralmelia.parser.merge.model;

import com.github.ralmelia.spider.merge.TextCodec;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public class VodResponse {
    @SerializedName("class")
    private List<VodClass> classes;
    @SerializedName("filters")
    private LinkedHashMap<String, List<Filter>> filters;
    @SerializedName("header")
    private String header;
    @SerializedName("format")
    private String format;
    @SerializedName("danmaku")
    private String danmaku;
    /**
     * Declared as Object so the two setUrl overloads can store either a single String or a List.
     * Gson writes whichever one is present.
     */
    @SerializedName("url")
    private Object url;
    @SerializedName("subs")
    private List<Subtitle> subs;
    /**
     * Primitive fields, so they serialize as 0 by default and become 1 only through enableJx and
     * enableParse.
     */
    @SerializedName("jx")
    private int jx;
    @SerializedName("parse")
    private int parse;
    @SerializedName("msg")
    private String msg;
    @SerializedName("list")
    private List<VodItem> list;
    @SerializedName("page")
    private Integer page;
    @SerializedName("pagecount")
    private Integer pageCount;
    @SerializedName("limit")
    private Integer limit;
    @SerializedName("total")
    private Integer total;

    public final void setDanmaku(String str) {
        this.danmaku = str;
    }

    /**
     * Arrays.asList wraps the single item in a fixed-size list, so the output has a one-element
     * list and nothing else.
     */
    public static String ofVod(VodItem vodItem) {
        VodResponse vodResponse = new VodResponse();
        vodResponse.list = Arrays.asList(vodItem);
        return vodResponse.toString();
    }

    public final void setDefaultFormat() {
        this.format = TextCodec.decode("");
    }

    public static String ofClassWithFilters(ArrayList<VodClass> arrayList, JsonElement jsonElement) {
        VodResponse vodResponse = new VodResponse();
        vodResponse.classes = arrayList;
        vodResponse.parseFilters(jsonElement);
        return vodResponse.toString();
    }

    public static String ofMsg(String str) {
        VodResponse vodResponse = new VodResponse();
        // An empty list is set rather than left null, so the output contains "list":[] alongside
        // msg.
        vodResponse.list = Collections.emptyList();
        vodResponse.msg = str;
        return vodResponse.toString();
    }

    /**
     * A null element leaves filters untouched. Otherwise the element is turned back into text and
     * parsed with the type from FilterElementType, and the result is cast to the LinkedHashMap
     * field.
     */
    public final void parseFilters(JsonElement jsonElement) {
        if (jsonElement == null) {
            return;
        }
        Type type = new FilterElementType().getType();
        this.filters = (LinkedHashMap) new Gson().fromJson(jsonElement.toString(), type);
    }

    public static String ofClassListFilters(ArrayList<VodClass> arrayList, ArrayList<VodItem> arrayList2, JsonElement jsonElement) {
        VodResponse vodResponse = new VodResponse();
        vodResponse.classes = arrayList;
        vodResponse.list = arrayList2;
        vodResponse.parseFilters(jsonElement);
        return vodResponse.toString();
    }

    public static String ofClassListFilterMap(ArrayList<VodClass> arrayList, ArrayList<VodItem> arrayList2, LinkedHashMap<String, List<Filter>> linkedHashMap) {
        VodResponse vodResponse = new VodResponse();
        vodResponse.classes = arrayList;
        vodResponse.list = arrayList2;
        vodResponse.filters = linkedHashMap;
        return vodResponse.toString();
    }

    public final void setFormat(String str) {
        this.format = str;
    }

    /**
     * Never returns null: a missing list becomes an immutable empty list.
     */
    public final List<VodItem> getList() {
        List<VodItem> list = this.list;
        return list == null ? Collections.emptyList() : list;
    }

    public static String ofClassListFilterJson(ArrayList<VodClass> arrayList, ArrayList<VodItem> arrayList2, JSONObject jSONObject) {
        VodResponse vodResponse = new VodResponse();
        vodResponse.classes = arrayList;
        vodResponse.list = arrayList2;
        vodResponse.parseFiltersJson(jSONObject);
        return vodResponse.toString();
    }

    public static String ofClassFilters(ArrayList<VodClass> arrayList, LinkedHashMap<String, List<Filter>> linkedHashMap) {
        VodResponse vodResponse = new VodResponse();
        vodResponse.classes = arrayList;
        vodResponse.filters = linkedHashMap;
        return vodResponse.toString();
    }

    public static String ofClassFilterJson(ArrayList<VodClass> arrayList, JSONObject jSONObject) {
        VodResponse vodResponse = new VodResponse();
        vodResponse.classes = arrayList;
        vodResponse.parseFiltersJson(jSONObject);
        return vodResponse.toString();
    }

    public static String ofList(ArrayList<VodItem> arrayList) {
        VodResponse vodResponse = new VodResponse();
        vodResponse.setList(arrayList);
        return vodResponse.toString();
    }

    public static String ofClassList(ArrayList<VodClass> arrayList, List<VodItem> list) {
        VodResponse vodResponse = new VodResponse();
        vodResponse.classes = arrayList;
        vodResponse.list = list;
        return vodResponse.toString();
    }

    public final void setHeaderMap(HashMap<String, String> hashMap) {
        // An empty map leaves header null, so the key is omitted. Otherwise the map is stored as a
        // JSON-encoded string, not as a nested object. A null map throws here.
        if (hashMap.isEmpty()) {
            return;
        }
        this.header = new Gson().toJson(hashMap);
    }

    public final void enableJx() {
        this.jx = 1;
    }

    public final void enableParse() {
        this.parse = 1;
    }

    /**
     * resetFormat, clearFormat and setDefaultFormat each assign a decoded constant to format.
     * Serialization writes whatever was assigned last.
     */
    public final void resetFormat() {
        this.format = TextCodec.decode("");
    }

    public final void clearFormat() {
        this.format = TextCodec.decode("");
    }

    // Non-positive values are replaced by Integer.MAX_VALUE
    public final void setPaging(int page, int pageCount, int limit, int total) {
        // Example: setPaging(2, 0, 20, -1) stores page 2, pageCount Integer.MAX_VALUE, limit 20
        // and total Integer.MAX_VALUE, all boxed.
        this.page = Integer.valueOf(page <= 0 ? Integer.MAX_VALUE : page);
        this.limit = Integer.valueOf(limit <= 0 ? Integer.MAX_VALUE : limit);
        this.total = Integer.valueOf(total <= 0 ? Integer.MAX_VALUE : total);
        this.pageCount = Integer.valueOf(pageCount <= 0 ? Integer.MAX_VALUE : pageCount);
    }

    @Override
    public final String toString() {
        return new Gson().newBuilder().disableHtmlEscaping().create().toJson(this);
    }

    public final void setUrl(String str) {
        this.url = str;
    }

    public final void setUrl(List list) {
        this.url = list;
    }

    public final void setList(ArrayList<VodItem> list) {
        this.list = list;
    }

    public VodResponse() {
    }

    public final void setSubs(List<Subtitle> list) {
        this.subs = list;
    }

    /**
     * Same as parseFilters, but the input is an org.json JSONObject and the type comes from
     * FilterObjectType. A null input leaves filters unchanged.
     */
    public final void parseFiltersJson(JSONObject jSONObject) {
        if (jSONObject == null) {
            return;
        }
        Type type = new FilterObjectType().getType();
        this.filters = (LinkedHashMap) new Gson().fromJson(jSONObject.toString(), type);
    }
}
