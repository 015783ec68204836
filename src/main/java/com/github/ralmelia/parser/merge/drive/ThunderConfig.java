/*
 * Reads drive settings from JSON: Thunder credentials, captcha token, thread limits, flag lists,
 * proxies and feature switches. Getters turn missing strings into "" and missing limits into
 * fallbacks. parse always returns an instance, so callers never need a null check.
 */
package com.github.ralmelia.parser.merge.drive;

import android.text.TextUtils;

import com.github.ralmelia.parser.merge.session.JsonUtil;
import com.github.ralmelia.spider.merge.TextCodec;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ThunderConfig {
    @SerializedName("thunder_username")
    private String thunderUsername;

    @SerializedName("thunder_password")
    private String thunderPassword;

    @SerializedName("thunder_captchatoken")
    private String thunderCaptchaToken;

    /**
     * The limits are boxed Integer, so a missing key (null) can be told apart from an explicit 0
     * and the getters can fall back to another key.
     */
    @SerializedName("thread_limit")
    private Integer threadLimit;

    @SerializedName("vip_thread_limit")
    private Integer vipThreadLimit;

    @SerializedName("thunder_thread_limit")
    private Integer thunderThreadLimit;

    @SerializedName("vip_thunder_thread_limit")
    private Integer vipThunderThreadLimit;

    @SerializedName("vod_flags")
    private String vodFlags;

    @SerializedName("thunder_flags")
    private String thunderFlags;

    @SerializedName("aliproxy")
    private String aliproxy;

    @SerializedName("proxy")
    private String proxy;

    @SerializedName("thunder_is_vip")
    private boolean thunderIsVip;

    @SerializedName("thunder_danmu")
    private boolean thunderDanmu;

    @SerializedName("disable_internal_danmu")
    private boolean disableInternalDanmu;

    /**
     * A null or empty string skips parsing; both that case and a failed parse give a default
     * instance.
     */
    public static ThunderConfig parse(String json) {
        ThunderConfig config = !TextUtils.isEmpty(json) ? JsonUtil.fromJson(json, ThunderConfig.class) : null;
        return config != null ? config : new ThunderConfig();
    }

    public String getAliproxy() { return TextUtils.isEmpty(aliproxy) ? "" : aliproxy; }

    public String getThunderCaptchaToken() { return TextUtils.isEmpty(thunderCaptchaToken) ? "" : thunderCaptchaToken; }

    public String getThunderPassword() { return TextUtils.isEmpty(thunderPassword) ? "" : thunderPassword; }

    /**
     * Prefers thunder_thread_limit, then thread_limit, then 0; for example, JSON with only
     * thread_limit 4 returns 4.
     */
    public int getThunderThreadLimit() {
        if (this.thunderThreadLimit != null) {
            return this.thunderThreadLimit;
        }
        if (this.threadLimit != null) {
            return this.threadLimit;
        }
        return 0;
    }

    public String getThunderUsername() { return TextUtils.isEmpty(this.thunderUsername) ? "" : this.thunderUsername; }

    /**
     * thunder_flags wins whenever it is non-empty; otherwise vod_flags is used. The chosen text is
     * trimmed, lowercased and stripped of every occurrence of a decoded string.
     */
    public String getFlags() {
        String flags = TextUtils.isEmpty(thunderFlags) ? vodFlags : thunderFlags;
        return TextUtils.isEmpty(flags) ? "" : flags.trim().toLowerCase().replace(TextCodec.decode(""), "");
    }

    public boolean isThunderDanmu() { return thunderDanmu; }

    public void setThunderCaptchaToken(String thunderCaptchaToken) { this.thunderCaptchaToken = thunderCaptchaToken; }

    public void setThunderUsername(String thunderUsername) { this.thunderUsername = thunderUsername; }

    public void setThunderPassword(String thunderPassword) { this.thunderPassword = thunderPassword; }

    public boolean isThunderVip() { return thunderIsVip; }

    /**
     * Same fallback order as getThunderThreadLimit, but over the VIP keys:
     * vip_thunder_thread_limit, then vip_thread_limit, then 0.
     */
    public int getVipThunderThreadLimit() {
        if (vipThunderThreadLimit != null) {
            return vipThunderThreadLimit;
        }
        if (vipThreadLimit != null) {
            return vipThreadLimit;
        }
        return 0;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

}
