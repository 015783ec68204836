/*
 * Gson-mapped drive listing entry that may carry category fields, file fields, or both, along with
 * nested child lists of each kind. The getters pick category values over file values and turn
 * unset text into empty strings. Entries compare by a sort key built from the disabled-parent text
 * and the normalized name. getChildren merges the two child lists.
 */
package com.github.ralmelia.parser.merge.model3;

import android.text.TextUtils;

import com.github.ralmelia.parser.merge.util.CacheKeys;
import com.github.ralmelia.parser.merge.search.StringUtil2;
import com.github.ralmelia.spider.merge.TextCodec;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DriveFile implements Comparable {
	@SerializedName("caID")
	private String categoryId;

	@SerializedName("coID")
	private String fileId;

	@SerializedName("path")
	private String path;

	@SerializedName("coName")
	private String fileName;

	@SerializedName("caName")
	private String categoryName;

	@SerializedName("presentURL")
	private String presentUrl;

	@SerializedName("coSize")
	private double fileSize;

	@SerializedName("coType")
	private int fileType;

	@SerializedName("coSuffix")
	private String fileSuffix;

	@SerializedName("pcaID")
	private String parentId;

	@SerializedName("pcaID_disable")
	private String parentIdDisabled;

	@SerializedName("coLst")
	private List<DriveFile> childFiles;

	@SerializedName("caLst")
	private List<DriveFile> childCategories;

	public DriveFile(String path) {
		this.path = path;
	}

	/**
	 * Joins three parts with a decoded separator and trims the result: a size label (empty when
	 * fileSize is exactly 0.0), the disabled-parent text, and the name.
	 */
	public final String describe() {
		return TextUtils.join(TextCodec.decode(""), Arrays.asList((this.fileSize == 0.0d) ? "" : new StringBuilder(TextCodec.decode("")).append(StringUtil2.formatSize(this.fileSize)).append(TextCodec.decode("")).toString(), getParentIdDisabledText(), getName())).trim();
	}

	public final String getExtension() {
		// Takes the text after the last occurrence of a decoded marker and lowercases it. Returns
		// empty when the name is empty or lacks the marker; a name ending in the marker also
		// yields empty.
		if (!TextUtils.isEmpty(this.fileName) && this.fileName.contains(TextCodec.decode(""))) {
			int index = this.fileName.lastIndexOf(TextCodec.decode("")) + 1;
			return this.fileName.substring(index).toLowerCase();
		}
		return "";
	}

	public final String getId() {
		// A non-empty category id wins over the file id; when both are empty the result is an
		// empty string, never null.
		return TextUtils.isEmpty(this.categoryId) ? (TextUtils.isEmpty(this.fileId) ? "" : this.fileId) : this.categoryId;
	}

	public final String getKind() {
		// The kind is chosen only by whether categoryId is empty, regardless of any file fields.
		return TextUtils.isEmpty(this.categoryId) ? TextCodec.decode("") : TextCodec.decode("");
	}

	public final String getName() {
		return TextUtils.isEmpty(this.categoryName) ? (TextUtils.isEmpty(this.fileName) ? "" : this.fileName) : this.categoryName;
	}

	public final String getPath() {
		return TextUtils.isEmpty(this.path) ? "" : this.path;
	}

	public final String getPresentUrl() {
		return TextUtils.isEmpty(this.presentUrl) ? "" : this.presentUrl;
	}

	public final String getParentIdDisabledText() {
		// Empty when no disabled parent id is set; otherwise CacheKeys.wrap places the id between
		// two decoded strings.
		return TextUtils.isEmpty(this.parentIdDisabled) ? "" : CacheKeys.wrap(new StringBuilder(TextCodec.decode("")), this.parentIdDisabled, TextCodec.decode(""));
	}

	public final String getSortKey() {
		// Puts the disabled-parent text before the normalized name, so entries with such an id
		// sort by that prefix first.
		return TextUtils.join(TextCodec.decode(""), Arrays.asList(getParentIdDisabledText(), StringUtil2.normalize(getName()))).trim();
	}

	public final String getTypeName() {
		// Codes 1 to 3 each map to their own label; any other value, including the default 0 when
		// coType is absent, gets the fallback label.
		switch (this.fileType) {
			case 1:
				return TextCodec.decode("");
			case 2:
				return TextCodec.decode("");
			case 3:
				return TextCodec.decode("");
		}
		return TextCodec.decode("");
	}

	/**
	 * When only one list exists it is returned as stored, so changes by the caller reach this
	 * object. When both exist, a new list holds the categories first and then the files.
	 */
	public final List<DriveFile> getChildren() {
		if (this.childFiles == null && this.childCategories == null) {
			return Collections.emptyList();
		}
		if (this.childFiles == null && this.childCategories != null) {
			return this.childCategories;
		}
		if (this.childCategories == null && this.childFiles != null) {
			return this.childFiles;
		}
		List<DriveFile> children = new ArrayList<>();
		children.addAll(this.childCategories);
		children.addAll(this.childFiles);
		return children;
	}

	@Override
	public final int compareTo(Object object) {
		// Casts without checking, so a non-DriveFile argument throws ClassCastException.
		final DriveFile that = (DriveFile) object;
		return getSortKey().compareTo(that.getSortKey());
	}

	public final void setParentIdDisabled(String disabledParentId) {
		this.parentIdDisabled = disabledParentId;
	}
}
