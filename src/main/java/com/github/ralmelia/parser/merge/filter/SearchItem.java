/*
 * One node of a possibly nested site list: parseList turns a JSON array into these, getItems walks
 * the children, and toVod turns a node into the shared VodItem.
 */
package com.github.ralmelia.parser.merge.filter;

import com.github.ralmelia.parser.merge.model.VodItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.List;

// One entry of a site list (a video, or a row holding videos in items).
public class SearchItem {
    private String id;
    private String name;
    private String pic;
    private String remarks;
    private List<SearchItem> items;

    public static List<SearchItem> parseList(String json) {
        // The TypeToken keeps the element type, so Gson builds SearchItem objects rather than
        // maps.
        return new Gson().fromJson(json, new TypeToken<List<SearchItem>>() {}.getType());
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public List<SearchItem> getItems() {
        return items == null ? Collections.emptyList() : items;
    }

    public VodItem toVod() {
        return new VodItem(id, name, pic, remarks);
    }
}
