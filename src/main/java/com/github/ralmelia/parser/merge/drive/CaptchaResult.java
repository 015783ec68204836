/*
 * Models a captcha response holding a token, its lifetime and a URL, and is parsed from JSON with
 * an empty-instance fallback.
 */
package com.github.ralmelia.parser.merge.drive;

import com.github.ralmelia.parser.merge.session.JsonUtil;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class CaptchaResult {
    @SerializedName("captcha_token")
    private String captchaToken;

    @SerializedName("expires_in")
    private long expiresIn;

    @SerializedName("url")
    private String url;

    /**
     * Never returns null; on unparsable input the getters return null.
     */
    public static CaptchaResult parse(String json) {
        CaptchaResult result = JsonUtil.fromJson(json, CaptchaResult.class);
        return result != null ? result : new CaptchaResult();
    }

    public String getCaptchaToken() { return captchaToken; }

    public String getUrl() { return url; }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

}
