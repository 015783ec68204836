/*
 * Holds SourceParser's session token and serializes itself to JSON with Gson through toString.
 */
package com.github.ralmelia.parser.merge.model3;

import android.text.TextUtils;

import com.google.gson.Gson;

// SourceParser's saved session: its token.
public class SessionConfig {
    private String token;

    public String getToken() { return TextUtils.isEmpty(token) ? "" : token; }

    public void setToken(String token) { this.token = token; }

    @Override
    public String toString() {
        // Builds a new Gson on each call. Gson skips null fields by default, so a null token is
        // left out of the JSON.
        return new Gson().toJson(this);
    }
}
