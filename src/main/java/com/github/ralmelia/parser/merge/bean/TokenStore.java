/*
 * Keeps one drive client's login state as JSON: load reads it back, the getters smooth over
 * missing values, and save writes the whole object through IoUtil to the path that
 * SessionSpider.getCacheDir() gives.
 */
package com.github.ralmelia.parser.merge.bean;

import android.text.TextUtils;

import com.github.ralmelia.parser.merge.search.IoUtil;
import com.github.ralmelia.parser.merge.session.JsonUtil;
import com.github.ralmelia.parser.merge.session.SessionSpider;
import com.google.gson.Gson;

// What a drive client keeps on disk: the cookie, the API token and when it was fetched (epoch seconds).
public class TokenStore {
    private String cookie;
    private String token;
    private long tokenTime;

    /**
     * Unreadable or missing JSON, for which JsonUtil yields null, gives an empty store rather than
     * null.
     */
    public static TokenStore load(String json) {
        TokenStore store = JsonUtil.fromJson(json, TokenStore.class);
        return store == null ? new TokenStore() : store;
    }

    public String getCookie() { return TextUtils.isEmpty(cookie) ? "" : cookie; }

    public void setCookie(String cookie) { this.cookie = cookie; }

    public String getToken() { return TextUtils.isEmpty(token) ? "" : token; }

    public void setToken(String token) { this.token = token; }

    /**
     * Zero when no time was ever set or saved.
     */
    public long getTokenTime() { return tokenTime; }

    public void setTokenTime(long tokenTime) { this.tokenTime = tokenTime; }

    public void save() { IoUtil.writeFile(SessionSpider.getCacheDir(), toString()); }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
