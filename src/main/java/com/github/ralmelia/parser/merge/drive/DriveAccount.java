/*
 * Keeps the drive login state: credentials, captcha token, refresh token, a folder id and an
 * expiry time. It is parsed from JSON, changed through setters, and written back as Gson JSON to
 * the SearchEngine cache file by save. clear blanks most fields before a new login.
 */
package com.github.ralmelia.parser.merge.drive;

import android.text.TextUtils;

import com.github.ralmelia.parser.merge.search.IoUtil;
import com.github.ralmelia.parser.merge.search.StringUtil2;
import com.github.ralmelia.parser.merge.session.JsonUtil;
import com.github.ralmelia.parser.merge.session.SearchEngine;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class DriveAccount {
    @SerializedName("username")
    private String username;

    @SerializedName("password")
    private String password;

    @SerializedName("captcha_token")
    private String captchaToken;

    @SerializedName("refresh_token")
    private String refreshToken;

    @SerializedName("pdir_fid")
    private String pdirFid;

    /**
     * Has no SerializedName, but Gson still writes and reads it under its field name, so it
     * survives a save and parse round trip.
     */
    private long expiresAt;

    /**
     * Empty input and JSON that fails to parse both give a fresh account with expiresAt 0, so the
     * result is never null.
     */
    public static DriveAccount parse(String json) {
        if (TextUtils.isEmpty(json)) {
            DriveAccount empty = new DriveAccount();
            empty.expiresAt = 0L;
            return empty;
        }
        DriveAccount account = JsonUtil.fromJson(json, DriveAccount.class);
        if (account == null) {
            account = new DriveAccount();
            account.expiresAt = 0L;
        }
        return account;
    }

    public String getUsername() { return TextUtils.isEmpty(username) ? "" : username; }

    public String getPassword() { return TextUtils.isEmpty(password) ? "" : password; }

    public String getCaptchaToken() { return TextUtils.isEmpty(captchaToken) ? "" : captchaToken; }

    public long getExpiresAt() { return expiresAt; }

    public String getPdirFid() { return TextUtils.isEmpty(pdirFid) ? "" : pdirFid; }

    /**
     * Hashes the raw fields rather than the getters, so a null username and a null password are
     * hashed as "nullnull".
     */
    public String getCredentialHash() { return StringUtil2.hashHex(username + password); }

    public void setUsername(String username) { this.username = username; }

    public void setPassword(String password) { this.password = password; }

    public void setCaptchaToken(String captchaToken) { this.captchaToken = captchaToken; }

    public void setPdirFid(String pdirFid) { this.pdirFid = pdirFid; }

    public void setExpiresAt(long time) { this.expiresAt = time; }

    /**
     * Overwrites the cache file with the full JSON from toString, including the password and
     * tokens.
     */
    public void save() { IoUtil.writeFile(SearchEngine.getCacheFile(), toString()); }

    /**
     * refreshToken is not reset here.
     */
    public void clear() {
        username = "";
        password = "";
        captchaToken = "";
        pdirFid = "";
        expiresAt = 0L;
    }

    public String toString() {
        return new Gson().toJson(this);
    }
}
