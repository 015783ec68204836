/*
 * Holds every part of the saved account and never hands back null: most getters create a missing
 * part, store it in the field and return it, so a later save writes that default too. parse falls
 * back to an empty account when the JSON can't be read, and save writes the Gson form to
 * DialogHolder.getAccountFile().
 */
package com.github.ralmelia.parser.merge.model;

import android.text.TextUtils;

import com.github.ralmelia.parser.merge.search.IoUtil;
import com.github.ralmelia.parser.merge.session.DialogHolder;
import com.github.ralmelia.parser.merge.session.JsonUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// What DialogHolder keeps on disk about the signed-in account.
public class Account {
    private Profile profile;
    private Session session;
    private AuthToken credentials;
    private User user;
    private Sync sync;
    private Device device;
    private ConfigResult config;
    private List<Params> params;

    public static Account parse(String json) {
        Account account = JsonUtil.fromJson(json, Account.class);
        return account == null ? new Account() : account;
    }

    public Profile getProfile() { return profile == null ? profile = new Profile() : profile; }

    // The auth token is the login's: one user under both names.
    public User getAuth() { return getUser(); }

    // A redirected login resets the account's auth.
    public User getState() { return getUser(); }

    public Session getSession() { return session == null ? session = new Session() : session; }

    /**
     * Setting null here is undone by the next getCredentials, which puts in a fresh AuthToken.
     */
    public AuthToken getCredentials() { return credentials == null ? credentials = new AuthToken() : credentials; }

    public void setCredentials(AuthToken credentials) { this.credentials = credentials; }

    public User getUser() { return user == null ? user = new User() : user; }

    public Sync getSync() { return sync == null ? sync = new Sync() : sync; }

    public Device getDevice() { return device == null ? device = new Device() : device; }

    public ConfigResult getConfig() { return config == null ? config = new ConfigResult() : config; }

    public void setConfig(ConfigResult config) { this.config = config; }

    /**
     * The list is created and kept on first access, so callers may add to it and then save.
     */
    public List<Params> getParams() { return params == null ? params = new ArrayList<>() : params; }

    public List<Params> getParamsList() { return getParams(); }

    /**
     * Stores the list held by the given Params, not the Params itself.
     */
    public void setParams(Params params) { this.params = params.getData(); }

    public void save() { IoUtil.writeFile(DialogHolder.getAccountFile(), toString()); }

    @Override
    public String toString() {
        // Gson leaves out null fields, so parts never touched by a getter are missing from the
        // saved JSON.
        return new Gson().toJson(this);
    }

    public static class Profile {
        private String id;
        private String name;
        private String content;

        /**
         * Each string getter maps null and empty alike to the empty string.
         */
        public String getId() { return TextUtils.isEmpty(id) ? "" : id; }

        public String getName() { return TextUtils.isEmpty(name) ? "" : name; }

        public String getContent() { return TextUtils.isEmpty(content) ? "" : content; }
    }

    // The signed device session.
    public static class Session {
        private String deviceId;
        private String userId;
        private String signature;
        private List<SiteItem> items;

        public String getDeviceId() { return TextUtils.isEmpty(deviceId) ? "" : deviceId; }

        public String getUserId() { return TextUtils.isEmpty(userId) ? "" : userId; }

        public void setSignature(String signature) { this.signature = signature; }

        /**
         * Returns an empty list for a missing list without storing it, unlike the top-level
         * getters.
         */
        public List<SiteItem> getItems() { return items == null ? Collections.emptyList() : items; }

        /**
         * Blanks the ids and signature to empty strings, which the getters read as "", and drops
         * the site list.
         */
        public void clear() {
            deviceId = "";
            userId = "";
            signature = "";
            items = null;
        }
    }

    public static class User {
        private String id;
        private String token;
        private String sourceUrl;

        public String getId() { return TextUtils.isEmpty(id) ? "" : id; }

        public String getUserId() { return getId(); }

        /**
         * Stores its argument as the token, so any non-empty message makes hasToken true.
         */
        public void setMessage(String message) { this.token = message; }

        public boolean hasToken() { return !TextUtils.isEmpty(token); }

        public String getToken() { return TextUtils.isEmpty(token) ? "" : token; }

        public String getSourceUrl() { return TextUtils.isEmpty(sourceUrl) ? "" : sourceUrl; }

        public String getAuth() { return getToken(); }

        /**
         * Clears the token and id but leaves sourceUrl as it was.
         */
        public void reset() {
            token = "";
            id = "";
        }
    }

    // When the drive settings were last fetched (epoch seconds).
    public static class Sync {
        private long updatedAt;

        public long getUpdatedAt() { return updatedAt; }

        public void setUpdatedAt(long updatedAt) { this.updatedAt = updatedAt; }

        // The sync is over; nothing in this client waits on it.
        public void finish() {
        }
    }

    public static class Device {
        private String id;

        public String getId() { return TextUtils.isEmpty(id) ? "" : id; }
    }
}
