/*
 * Models a drive listing entry read from JSON and turns it into play, display and sort strings.
 * The parent path is transient and is set by listing code after parsing. getDisplayName and
 * getSortKey both start from the same wrapped parent text, so entries of one folder group together
 * when sorted. compareTo compares the sort keys as plain strings.
 */
package com.github.ralmelia.parser.merge.model;

import android.text.TextUtils;

import com.github.ralmelia.parser.merge.search.StringUtil2;
import com.github.ralmelia.parser.merge.session.JsonUtil;
import com.github.ralmelia.parser.merge.util.CacheKeys;
import com.github.ralmelia.spider.merge.TextCodec;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

// One entry of a drive's folder listing; a listing page is read into one of these as well (its items).
public class DriveItem implements Comparable {
    private String fileId;
    private String driveId;
    private String shareFileId;
    private String name;
    private String extension;
    private String type;
    private String category;
    private long size;
    private List<DriveItem> items;

    /**
     * transient, so it is never read from JSON; setParent and setPath both write it.
     */
    private transient String parent;

    public DriveItem(String fileId) {
        this.fileId = fileId;
    }

    public static DriveItem objectFrom(String json) {
        DriveItem item = JsonUtil.fromJson(json, DriveItem.class);
        // An unparsable answer gives an entry with an empty file id and no items rather than null.
        return item == null ? new DriveItem("") : item;
    }

    public List<DriveItem> getItems() { return items == null ? Collections.emptyList() : items; }

    public String getFileId() { return TextUtils.isEmpty(fileId) ? "" : fileId; }

    public String getDriveId() { return TextUtils.isEmpty(driveId) ? "" : driveId; }

    /**
     * The share token is the driveId field, so getShareToken and getDriveId always return the same
     * value.
     */
    public String getShareToken() { return getDriveId(); }

    public String getShareFileId() { return TextUtils.isEmpty(shareFileId) ? "" : shareFileId; }

    // The id a client plays the file by: file id and drive id, split again by the client.
    public String getPlayId() { return getFileId() + TextCodec.decode("") + getDriveId(); }

    /**
     * getKey equals getPlayId, so two entries with the same file and drive ids share a key.
     */
    public String getKey() { return getPlayId(); }

    public String getName() { return TextUtils.isEmpty(name) ? "" : name; }

    public String getExtension() { return TextUtils.isEmpty(extension) ? "" : extension; }

    public String getExt() { return getExtension(); }

    public String getType() { return TextUtils.isEmpty(type) ? "" : type; }

    public String getCategory() { return TextUtils.isEmpty(category) ? "" : category; }

    public long getSize() { return size; }

    public void setParent(String parent) { this.parent = parent; }

    public void setPath(String path) { setParent(path); }

    public String getPath() { return TextUtils.isEmpty(parent) ? "" : parent; }

    /**
     * Empty when no parent is set, so root entries get no prefix; otherwise the parent is wrapped
     * between two decoded strings.
     */
    private String getParentText() { return TextUtils.isEmpty(parent) ? "" : CacheKeys.concat(new StringBuilder(TextCodec.decode("")), parent, TextCodec.decode("")); }

    public String getDisplayName() {
        // Joins three parts: the size wrapped in decoded strings (empty for a size of 0), the
        // parent text and the name; trim then strips surrounding whitespace. Example: a size of
        // 1536 formats as 1.5KB.
        return TextUtils.join(TextCodec.decode(""), Arrays.asList(size == 0 ? "" : TextCodec.decode("") + StringUtil2.formatSize(size) + TextCodec.decode(""), getParentText(), getName())).trim();
    }

    /**
     * The sort key is the parent text followed by the name as StringUtil2.toSortable rewrites it,
     * so episode numbers can sort by their padded value.
     */
    private String getSortKey() { return TextUtils.join(TextCodec.decode(""), Arrays.asList(getParentText(), StringUtil2.toSortable(getName()))).trim(); }

    @Override
    public int compareTo(Object obj) {
        // The cast is unchecked, so comparing with anything but a DriveItem throws
        // ClassCastException. String.compareTo is case-sensitive and compares UTF-16 code units.
        return getSortKey().compareTo(((DriveItem) obj).getSortKey());
    }
}
