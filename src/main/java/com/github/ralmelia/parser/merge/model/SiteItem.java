/*
 * Holds one link read from JSON. Every getter returns an empty string for a missing or empty
 * field, so callers never see null, and nothing here requires key to be unique.
 */
package com.github.ralmelia.parser.merge.model;

import android.text.TextUtils;

// One link of an answer: a stream, a quality, a subtitle or a site (key, name, label, url).
public class SiteItem {
    private String key;
    private String name;
    private String label;
    private String url;

    public String getKey() { return TextUtils.isEmpty(key) ? "" : key; }

    public String getName() { return TextUtils.isEmpty(name) ? "" : name; }

    public String getLabel() { return TextUtils.isEmpty(label) ? "" : label; }

    public String getUrl() { return TextUtils.isEmpty(url) ? "" : url; }
}
