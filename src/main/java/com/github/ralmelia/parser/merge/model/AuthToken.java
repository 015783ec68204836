/*
 * Holds a fetched access token together with the address, mode and expiry it belongs to; only the
 * token and the expiry are read back here.
 */
package com.github.ralmelia.parser.merge.model;

import android.text.TextUtils;

// An access token with the address and mode it was fetched for and its expiry (epoch seconds).
public class AuthToken {
    private String token;
    private String url;
    private String mode;
    /**
     * Stays 0 until setExpire or deserialization fills it.
     */
    private long expire;

    public String getToken() { return TextUtils.isEmpty(token) ? "" : token; }

    public long getExpire() { return expire; }

    public void setUrl(String url) { this.url = url; }

    public void setMode(String mode) { this.mode = mode; }

    public void setExpire(long expire) { this.expire = expire; }
}
