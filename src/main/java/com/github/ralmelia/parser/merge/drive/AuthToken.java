/*
 * Holds the OAuth-style token fields read from JSON and builds an authorization header value from
 * the token type and access token.
 */
package com.github.ralmelia.parser.merge.drive;

import com.github.ralmelia.spider.merge.TextCodec;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class AuthToken {
    @SerializedName("token_type")
    private String tokenType;

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("refresh_token")
    private String refreshToken;

    @SerializedName("expires_in")
    private long expiresIn;

    @SerializedName("sub")
    private String sub;

    @SerializedName("user_id")
    private String userId;

    /**
     * Joins tokenType, a TextCodec-decoded string and accessToken by plain concatenation; a null
     * field is rendered as the text "null".
     */
    public String getAuthorization() { return tokenType + TextCodec.decode("") + accessToken; }

    public String getRefreshToken() { return refreshToken; }

    public String getUserId() { return userId; }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
