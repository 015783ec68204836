/*
 * Models a share listing entry read from JSON, plus a flag string that callers set to label it.
 * Both the title and the sort key begin with the wrapped flag text, so entries with one flag group
 * together. A listing page is read into the same type, with its entries in items.
 */
package com.github.ralmelia.parser.merge.model;

import android.text.TextUtils;

import com.github.ralmelia.parser.merge.search.StringUtil2;
import com.github.ralmelia.parser.merge.util.CacheKeys;
import com.github.ralmelia.spider.merge.TextCodec;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

// One entry of a share listing (a folder or a file, by its url); a listing page is read into one of these as well.
public class Episode implements Comparable {
    private String id;
    private String parentId;
    private String name;
    private String url;
    private String type;
    private String status;
    private String flag;
    private String next;
    private List<Episode> items;

    /**
     * Builds an empty entry; all getters then return empty strings or an empty list.
     */
    public Episode() {
    }

    public Episode(String url) {
        this.url = url;
    }

    // A request header value the client sends with its listing requests.
    public static String headerValue() { return TextCodec.decode(""); }

    public String getId() { return TextUtils.isEmpty(id) ? "" : id; }

    public String getParentId() { return TextUtils.isEmpty(parentId) ? "" : parentId; }

    public String getName() { return TextUtils.isEmpty(name) ? "" : name; }

    public String getUrl() { return TextUtils.isEmpty(url) ? "" : url; }

    public String getType() { return TextUtils.isEmpty(type) ? "" : type; }

    public String getStatus() { return TextUtils.isEmpty(status) ? "" : status; }

    public String getFlag() { return TextUtils.isEmpty(flag) ? "" : flag; }

    public void setFlag(String flag) { this.flag = flag; }

    public String getNext() { return TextUtils.isEmpty(next) ? "" : next; }

    public List<Episode> getItems() { return items == null ? Collections.emptyList() : items; }

    /**
     * Empty when no flag is set; otherwise the flag is wrapped between two decoded strings, as
     * DriveItem does with its parent.
     */
    private String getFlagText() { return TextUtils.isEmpty(flag) ? "" : CacheKeys.concat(new StringBuilder(TextCodec.decode("")), flag, TextCodec.decode("")); }

    /**
     * Flag text, then name, joined by a decoded separator; trim strips surrounding whitespace.
     */
    public String getTitle() { return TextUtils.join(TextCodec.decode(""), Arrays.asList(getFlagText(), getName())).trim(); }

    private String getSortKey() { return TextUtils.join(TextCodec.decode(""), Arrays.asList(getFlagText(), StringUtil2.toSortable(getName()))).trim(); }

    @Override
    public int compareTo(Object obj) {
        // The cast is unchecked, so comparing with anything but an Episode throws
        // ClassCastException. Because the flag text leads the key, entries sort first by flag and
        // then by padded name.
        return getSortKey().compareTo(((Episode) obj).getSortKey());
    }
}
