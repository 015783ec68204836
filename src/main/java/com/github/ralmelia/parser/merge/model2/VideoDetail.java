/*
 * Gson model of a video detail response that flattens its nested items into display strings and
 * into a VodItem. List fields go through join, which formats each NamedItem, appends a decoded
 * separator after each one, and passes the result to StringUtil2.trimTrailing. Single-item fields
 * yield their title. Null fields give empty text in the single-item and list getters.
 */
package com.github.ralmelia.parser.merge.model2;

import android.text.TextUtils;

import com.github.ralmelia.parser.merge.util.CacheKeys;
import com.github.ralmelia.parser.merge.model.VodItem;
import com.github.ralmelia.parser.merge.search.StringUtil2;
import com.github.ralmelia.spider.merge.TextCodec;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class VideoDetail {
    @SerializedName(alternate = {"id"}, value = "jump_id")
    private String jumpId;
    @SerializedName(alternate = {"path"}, value = "thumbnail")
    private String thumbnail;
    @SerializedName("actors")
    private List<NamedItem> actors;
    @SerializedName("area")
    private NamedItem area;
    @SerializedName("btbo_downlist")
    private List<DownloadLink> downloads;
    @SerializedName("description")
    private String description;
    @SerializedName("directors")
    private List<NamedItem> directors;
    @SerializedName("mask")
    private String mask;
    @SerializedName("playlist")
    private NamedItem playlist;
    @SerializedName("title")
    private String title;
    @SerializedName("types")
    private List<NamedItem> types;
    @SerializedName("year")
    private NamedItem year;

    /**
     * The flag is passed on to NamedItem.format, so actors and directors use the template form and
     * types use the plain title.
     */
    public static String join(List list, boolean z) {
        StringBuilder sb = new StringBuilder();
        for (NamedItem format : (List<NamedItem>) list) {
            sb.append(format.format(z));
            sb.append(TextCodec.decode(""));
        }
        return StringUtil2.trimTrailing(sb.toString());
    }

    public final String getActorText() {
        List<NamedItem> list = this.actors;
        return list == null ? "" : join(list, true);
    }

    public final String getAreaText() {
        NamedItem namedItem = this.area;
        return namedItem == null ? "" : namedItem.getTitle();
    }

    public final String getDescriptionText() {
        // Removes every literal occurrence of a decoded substring; replace does not treat it as a
        // regex, unlike the replaceAll used for download links.
        return !TextUtils.isEmpty(this.description) ? this.description.replace(TextCodec.decode(""), "") : "";
    }

    public final String getDirectorText() {
        List<NamedItem> list = this.directors;
        return list == null ? "" : join(list, true);
    }

    public final String getDownloadText() {
        StringBuilder sb = new StringBuilder();
        // A null list is swapped for an empty one, so the loop is skipped and only the empty
        // buffer reaches trimTrailing.
        List list = this.downloads == null ? Collections.emptyList() : this.downloads;
        Iterator it = list.iterator();
        while (it.hasNext()) {
            sb.append(((DownloadLink) it.next()).getValue());
            sb.append(TextCodec.decode(""));
        }
        return StringUtil2.trimTrailing(sb.toString());
    }

    public final String getTypeText() {
        List<NamedItem> list = this.types;
        return list == null ? "" : join(list, false);
    }

    public final String getYearText() {
        NamedItem namedItem = this.year;
        return namedItem == null ? "" : namedItem.getTitle();
    }

    public final VodItem toShowInfo() {
        // Arguments in order are id, title, thumbnail with a decoded suffix appended, and the
        // mask. When the mask is empty it falls back to the playlist title, or to an empty string
        // when there is no playlist.
        return new VodItem(TextUtils.isEmpty(this.jumpId) ? "" : this.jumpId, TextUtils.isEmpty(this.title) ? "" : this.title, TextUtils.isEmpty(this.thumbnail) ? "" : CacheKeys.concat(new StringBuilder(), this.thumbnail, TextCodec.decode("")), TextUtils.isEmpty(this.mask) ? this.playlist == null ? "" : this.playlist.getTitle() : this.mask);
    }
}
