/*
 * Parses the token and url of a link answer; parse never returns null.
 */
package com.github.ralmelia.parser.merge.model;

import com.github.ralmelia.parser.merge.session.JsonUtil;

// The answer to a link request.
public class TokenResponse {
    private String token;
    private String url;

    public static TokenResponse parse(String json) {
        TokenResponse response = JsonUtil.fromJson(json, TokenResponse.class);
        return response == null ? new TokenResponse() : response;
    }

    /**
     * Unlike the other models, getToken and getUrl return null when the field is missing.
     */
    public String getToken() { return token; }

    public String getUrl() { return url; }
}
