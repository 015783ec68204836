/*
 * Reads and saves SessionManager's state, mapping a user id and an update time onto TokenStore's
 * token and token time.
 */
package com.github.ralmelia.parser.merge.model;

import com.github.ralmelia.parser.merge.bean.TokenStore;
import com.github.ralmelia.parser.merge.search.IoUtil;
import com.github.ralmelia.parser.merge.session.JsonUtil;
import com.github.ralmelia.parser.merge.session.SessionManager;

// SessionManager's TokenStore: the token is its user id, the token time its update time.
public class Settings extends TokenStore {
    public static Settings objectFrom(String json) {
        Settings settings = JsonUtil.fromJson(json, Settings.class);
        // Never null: a failed parse gives an empty Settings.
        return settings == null ? new Settings() : settings;
    }

    public String getUserId() { return getToken(); }

    public void setUserId(String userId) { setToken(userId); }

    public long getUpdatedAt() { return getTokenTime(); }

    public void setUpdatedAt(long time) { setTokenTime(time); }

    /**
     * Writes toString to SessionManager's cache file, so the saved text is whatever TokenStore's
     * toString produces.
     */
    @Override
    public void save() { IoUtil.writeFile(SessionManager.getCacheFile(), toString()); }
}
