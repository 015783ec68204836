/*
 * Represents one entry of a drive file listing, possibly with nested entries, and derives display
 * strings from its JSON fields. A path prefix set after parsing feeds the display path; that path
 * and a sortable form of the name make the sort key used by compareTo. summary joins a formatted
 * size, the display path and the name.
 */
package com.github.ralmelia.parser.merge.drive;

import android.text.TextUtils;

import com.github.ralmelia.parser.merge.search.StringUtil2;
import com.github.ralmelia.parser.merge.util.CacheKeys;
import com.github.ralmelia.spider.merge.TextCodec;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CloudFile implements Comparable {
    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("kind")
    private String kind;

    @SerializedName("file_category")
    private String fileCategory;

    @SerializedName("size")
    private String size;

    @SerializedName("file_extension")
    private String fileExtension;

    @SerializedName("files")
    private List<CloudFile> files;

    /**
     * Not mapped from JSON; it stays null until setPathPrefix is called, and the display path is
     * empty until then.
     */
    private String pathPrefix;

    public CloudFile(String id) {
        this.id = id;
    }

    public String getId() { return TextUtils.isEmpty(id) ? "" : id; }

    public String getName() { return TextUtils.isEmpty(name) ? "" : name; }

    /**
     * Returns an empty list rather than null when the JSON has no "files" array, so callers can
     * iterate without a check.
     */
    public List<CloudFile> getFiles() { return files != null ? files : Collections.emptyList(); }

    /**
     * Wraps pathPrefix between two TextCodec-decoded strings through CacheKeys.joinPath, or
     * returns "" when no prefix has been set.
     */
    public String getDisplayPath() { return TextUtils.isEmpty(pathPrefix) ? "" : CacheKeys.joinPath(new StringBuilder(TextCodec.decode("")), pathPrefix, TextCodec.decode("")); }

    public String getKindLabel() { return kind.equals(TextCodec.decode("")) ? TextCodec.decode("") : TextCodec.decode(""); }

    public String getLowerCaseCategory() { return TextUtils.isEmpty(fileCategory) ? "" : fileCategory.toLowerCase(); }

    public String getBareExtension() { return fileExtension.replace(TextCodec.decode(""), ""); }

    public void setPathPrefix(String value) { this.pathPrefix = value; }

    /**
     * The display path comes first, so entries sort by path and then by the sortable name; the
     * joined result is trimmed, which drops leading or trailing whitespace when the path is empty.
     */
    public String getSortKey() { return TextUtils.join(TextCodec.decode(""), Arrays.asList(getDisplayPath(), StringUtil2.toSortable(getName()))).trim(); }

    /**
     * The size part is left out when size equals a decoded string; otherwise size must parse as a
     * long before StringUtil2.formatSize is called. Each of the three parts may be empty.
     */
    public String summary() {
        return TextUtils.join(TextCodec.decode(""), Arrays.asList(
                size.equals(TextCodec.decode("")) ? "" : TextCodec.decode("") + StringUtil2.formatSize(Long.parseLong(size)) + TextCodec.decode(""),
                getDisplayPath(),
                getName()
        )).trim();
    }

    /**
     * The argument must be a CloudFile, because it is cast without a check.
     */
    @Override
    public int compareTo(Object obj) {
        return getSortKey().compareTo(((CloudFile) obj).getSortKey());
    }

}
