/*
 * Holds one video entry that Gson writes under vod_* keys plus type_name and style. It is built by
 * one of several constructors, filled field by field through setters, or parsed with fromJson, and
 * VodResponse carries these entries in its list. Fields left unset stay null.
 */
package com.github.ralmelia.parser.merge.model;

import android.text.TextUtils;

import com.github.ralmelia.parser.merge.session.JsonUtil;
import com.github.ralmelia.spider.merge.TextCodec;
import com.google.gson.annotations.SerializedName;

public class VodItem {
    @SerializedName("vod_id")
    private String id;
    @SerializedName("vod_name")
    private String name;
    @SerializedName("vod_pic")
    private String pic;
    @SerializedName("vod_content")
    private String content;
    @SerializedName("vod_play_url")
    private String playUrl;
    @SerializedName("vod_remarks")
    private String remarks;
    @SerializedName("vod_play_from")
    private String playFrom;
    @SerializedName("vod_area")
    private String area;
    @SerializedName("vod_actor")
    private String actor;
    @SerializedName("vod_director")
    private String director;
    @SerializedName("type_name")
    private String typeName;
    @SerializedName("vod_year")
    private String year;
    @SerializedName("vod_tag")
    private String tag;
    @SerializedName("style")
    private Style style;

    /**
     * Minimal entry with only id, name and picture. The other constructors add remarks, and then a
     * style or a tag choice.
     */
    public VodItem(String id, String name, String pic) {
        this.id = id;
        this.name = name;
        this.pic = pic;
    }

    /**
     * Delegates to JsonUtil.fromJson. When that yields null, a fresh VodItem with every field null
     * is returned instead, so callers always get an object back.
     */
    public static VodItem fromJson(String str) {
        VodItem vodItem = (VodItem) JsonUtil.fromJson(str, VodItem.class);
        return vodItem == null ? new VodItem() : vodItem;
    }

    public final String getContent() {
        return this.content;
    }

    /**
     * Null and empty pic both come back as "", so this getter never returns null. The other
     * getters return their raw field, which may be null.
     */
    public final String getPic() {
        return TextUtils.isEmpty(this.pic) ? "" : this.pic;
    }

    public final String getPlayUrl() {
        return this.playUrl;
    }

    public final String getPlayFrom() {
        return this.playFrom;
    }

    public final void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public final void setActor(String actor) {
        this.actor = actor;
    }

    public final void setArea(String area) {
        this.area = area;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final void setDirector(String director) {
        this.director = director;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setPic(String pic) {
        this.pic = pic;
    }

    public final void setPlayFrom(String playFrom) {
        this.playFrom = playFrom;
    }

    public final void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public final void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }

    public final void setYear(String year) {
        this.year = year;
    }

    /**
     * Same as the three-argument constructor, but also sets remarks.
     */
    public VodItem(String id, String name, String pic, String remarks) {
        this.id = id;
        this.name = name;
        this.pic = pic;
        this.remarks = remarks;
    }

    /**
     * Adds a Style object to the four-argument form. Gson writes it under the style key.
     */
    public VodItem(String id, String name, String pic, String remarks, Style style) {
        this.id = id;
        this.name = name;
        this.pic = pic;
        this.remarks = remarks;
        this.style = style;
    }

    /**
     * isTag3 picks between two decoded constants for tag. The other fields are set as in the
     * four-argument constructor.
     */
    public VodItem(String id, String name, String pic, String remarks, boolean isTag3) {
        this.id = id;
        this.name = name;
        this.pic = pic;
        this.remarks = remarks;
        this.tag = isTag3 ? TextCodec.decode("") :TextCodec.decode("");
    }

    /**
     * No-argument constructor used by fromJson's fallback. Gson can also create instances through
     * it before filling the fields.
     */
    public VodItem() {
    }
}
