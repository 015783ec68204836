/*
 * Gson-mapped site settings built from JSON. Getters apply defaults: unset text becomes empty,
 * thread limits fall back through two fields to 4, and flags come from yd_flags or else vod_flags,
 * normalized.
 */
package com.github.ralmelia.parser.merge.model3;

import android.text.TextUtils;

import com.github.ralmelia.parser.merge.session.JsonUtil;
import com.github.ralmelia.spider.merge.TextCodec;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class SiteConfig {
	@SerializedName("proxy")
	private String proxy;

	@SerializedName("yd_is_vip")
	private boolean ydIsVip;

	@SerializedName("thread_limit")
	private Integer threadLimit;

	@SerializedName("yd_thread_limit")
	private Integer ydThreadLimit;

	@SerializedName("vip_yd_thread_limit")
	private Integer vipYdThreadLimit;

	@SerializedName("vip_thread_limit")
	private Integer vipThreadLimit;

	@SerializedName("yd_danmu")
	private boolean ydDanmu;

	@SerializedName("disable_internal_danmu")
	private boolean disableInternalDanmu;

	@SerializedName("yd_flags")
	private String ydFlags;

	@SerializedName("vod_flags")
	private String vodFlags;

	@SerializedName("aliproxy")
	private String aliProxy;

	@SerializedName("yd_auth")
	private String ydAuth;

	public static SiteConfig fromJson(String json) {
		// Null or empty input, or a parse result of null, yields a fresh instance with every field
		// unset, so callers never receive null.
		SiteConfig siteConfig = TextUtils.isEmpty(json)?null:(SiteConfig) JsonUtil.fromJson(json, SiteConfig.class);
		if (siteConfig == null) {
			siteConfig = new SiteConfig();
		}
		return siteConfig;
	}

	public final String getAliProxy() {
		return TextUtils.isEmpty(aliProxy) ? "" : aliProxy;
	}

	public final String getYdAuth() {
		return TextUtils.isEmpty(ydAuth) ? "" : ydAuth;
	}

	public final void setYdAuth(String ydAuth) {
		this.ydAuth = ydAuth;
	}

	public final void validateProxy() {
		if (TextUtils.isEmpty(proxy)) {
		}
	}

	public final int getThreadLimit() {
		// ydThreadLimit takes precedence over threadLimit. For example, if only thread_limit is 8
		// the result is 8, and with neither set it is 4.
		if (ydThreadLimit != null) {
			return ydThreadLimit;
		}
		if (threadLimit != null) {
			return threadLimit;
		}
		return 4;
	}


	public final int getVipYdThreadLimit() {
		// The VIP limit follows the same order: the yd-specific value first, then the general VIP
		// value, then 4.
		if (vipYdThreadLimit != null) {
			return vipYdThreadLimit;
		}
		if (vipThreadLimit != null) {
			return vipThreadLimit;
		}
		return 4;
	}


	public final String getFlags() {
		// ydFlags is used whenever it is non-empty. The chosen value is trimmed, lowercased, and
		// has every occurrence of a decoded substring removed; empty when neither field is set.
		if (TextUtils.isEmpty(ydFlags)) {
			return TextUtils.isEmpty(vodFlags) ? "" : vodFlags.trim().toLowerCase().replace(TextCodec.decode(""), "");
		}
		return ydFlags.trim().toLowerCase().replace(TextCodec.decode(""), "");
	}


	public final boolean isYdIsVip() {
		return ydIsVip;
	}

	public final boolean isYdDanmu() {
		return ydDanmu;
	}

	@Override
	public final String toString() {
		// Serializes with a new Gson instance, so the output uses the serialized field names and
		// Gson's default handling of null fields.
		return new Gson().toJson(this);
	}


}
