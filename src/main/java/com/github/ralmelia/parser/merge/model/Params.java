/*
 * Parses an account from JSON, with the accounts of a list held in data. Getters replace a missing
 * string with an empty one and a missing list with an empty list. Only value and items can be
 * changed after parsing.
 */
package com.github.ralmelia.parser.merge.model;

import android.text.TextUtils;

import com.github.ralmelia.parser.merge.session.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// One of the extra accounts a drive client signs in with (name, value, items, cookie); a list of them arrives as its data.
public class Params {
    private String name;
    private String value;
    private String cookie;
    private List<Object> items;
    private List<Params> data;

    public static Params parse(String json) {
        Params params = JsonUtil.fromJson(json, Params.class);
        return params == null ? new Params() : params;
    }

    /**
     * Same as parse, so it never returns null either.
     */
    public static Params fromJson(String json) {
        return parse(json);
    }

    public String getName() { return TextUtils.isEmpty(name) ? "" : name; }

    public String getValue() { return TextUtils.isEmpty(value) ? "" : value; }

    public void setValue(String value) { this.value = value; }

    /**
     * True when cookie is non-null and non-empty; getCookie then returns that same string.
     */
    public boolean hasCookie() { return !TextUtils.isEmpty(cookie); }

    public String getCookie() { return TextUtils.isEmpty(cookie) ? "" : cookie; }

    /**
     * Collections.emptyList is immutable, so adding to the list returned for unset items throws;
     * call setItems first if the list is to be filled.
     */
    public List<Object> getItems() { return items == null ? Collections.emptyList() : items; }

    public void setItems(List<Object> items) { this.items = items; }

    /**
     * Unlike getItems, a missing data list yields a new mutable ArrayList on every call, so
     * changes made to it are lost.
     */
    public List<Params> getData() { return data == null ? new ArrayList<>() : data; }
}
