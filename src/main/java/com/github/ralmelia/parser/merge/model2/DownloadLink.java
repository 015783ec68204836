/*
 * Gson-mapped download entry; getValue returns an empty string for null or empty input, otherwise
 * the value with a decoded regex replaced.
 */
package com.github.ralmelia.parser.merge.model2;

import android.text.TextUtils;

import com.github.ralmelia.spider.merge.TextCodec;
import com.google.gson.annotations.SerializedName;

public class DownloadLink {
    @SerializedName("val")
    private String value;

    public final String getValue() {
        return TextUtils.isEmpty(value) ? "" : value.replaceAll(TextCodec.decode(""), TextCodec.decode(""));
    }
}
