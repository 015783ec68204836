/*
 * Gson-mapped item read from a "title" or "name" key; format returns the title plainly or, when
 * the flag is set, fills a decoded template with it.
 */
package com.github.ralmelia.parser.merge.model2;

import android.text.TextUtils;

import com.github.ralmelia.parser.merge.util.CacheKeys;
import com.github.ralmelia.spider.merge.TextCodec;
import com.google.gson.annotations.SerializedName;

public class NamedItem {
    @SerializedName(alternate = {"name"}, value = "title")
    private String title;

    public final String format(boolean z) {
        if (z) {
            // The template gets three arguments: the title with a decoded suffix appended, then
            // the title twice.
            return String.format(TextCodec.decode(""), new Object[]{CacheKeys.concat(new StringBuilder(), getTitle(), TextCodec.decode("")), getTitle(), getTitle()});
        }
        return getTitle();
    }

    final String getTitle() {
        return TextUtils.isEmpty(this.title) ? "" : this.title;
    }
}
