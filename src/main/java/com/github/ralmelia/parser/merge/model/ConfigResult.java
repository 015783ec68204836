/*
 * Parses an account's drive settings from JSON and exposes them as non-null strings; only the play
 * address can be changed afterwards.
 */
package com.github.ralmelia.parser.merge.model;

import android.text.TextUtils;

import com.github.ralmelia.parser.merge.session.JsonUtil;

// The drive settings an account keeps: the settings data, the mode and the play address.
public class ConfigResult {
    private String data;
    private String mode;
    private String playUrl;

    /**
     * Never returns null: when JsonUtil.fromJson yields null, the answer is an empty instance
     * whose getters all return empty strings.
     */
    public static ConfigResult parse(String json) {
        ConfigResult result = JsonUtil.fromJson(json, ConfigResult.class);
        return result == null ? new ConfigResult() : result;
    }

    public String getData() { return TextUtils.isEmpty(data) ? "" : data; }

    public String getMode() { return TextUtils.isEmpty(mode) ? "" : mode; }

    public String getPlayUrl() { return TextUtils.isEmpty(playUrl) ? "" : playUrl; }

    public void setPlayUrl(String playUrl) { this.playUrl = playUrl; }
}
