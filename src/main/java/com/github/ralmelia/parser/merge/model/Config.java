/*
 * Holds a share listing read from JSON. Name, picture and items come from the data, while key and
 * loaded are set by the caller after loading.
 */
package com.github.ralmelia.parser.merge.model;

import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

// A share: its name, picture and top entries, and the share key it was loaded for.
public class Config {
    private String name;
    private String pic;
    private List<Episode> items;
    /**
     * transient, so Gson neither reads nor writes the key or the loaded flag; they describe this
     * instance only.
     */
    private transient String key;
    private transient boolean loaded;

    public String getName() { return TextUtils.isEmpty(name) ? "" : name; }

    public String getPic() { return TextUtils.isEmpty(pic) ? "" : pic; }

    public List<Episode> getItems() { return items == null ? Collections.emptyList() : items; }

    public void setKey(String key) { this.key = key; }

    public void setLoaded() { this.loaded = true; }

    /**
     * True only after setLoaded and when the keys match. TextUtils.equals treats two nulls as
     * equal, so a null key matches a null request.
     */
    public boolean isLoadedFor(String key) { return loaded && TextUtils.equals(this.key, key); }
}
