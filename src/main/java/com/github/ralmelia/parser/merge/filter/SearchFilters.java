/*
 * Builds three filter groups (label, country, year) from lists in JSON for a search UI. Each group
 * starts with a fixed entry whose value is "", followed by one entry per source item.
 */
package com.github.ralmelia.parser.merge.filter;

import com.github.ralmelia.parser.merge.model.Filter;
import com.github.ralmelia.spider.merge.TextCodec;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchFilters {

    @SerializedName("label")
    private List<List<String>> labels;

    @SerializedName("country")
    private List<String> countries;

    @SerializedName("time")
    private List<Integer> years;

    /**
     * Always returns exactly three groups, in label, country, year order; a missing JSON list
     * still yields its group with only the leading entry.
     */
    public ArrayList<Filter> getFilters() {
        ArrayList<Filter> groups = new ArrayList<>();

        ArrayList<Filter.Value> categoryItems = new ArrayList<>();
        categoryItems.add(new Filter.Value(TextCodec.decode(""), ""));
        List<List<String>> labels = this.labels;
        if (labels == null) labels = Collections.emptyList();
        for (List<String> label : labels) {
            // Only the first string of each inner label list is used, so each inner list needs at
            // least one element.
            String name = label.get(0);
            categoryItems.add(new Filter.Value(name));
        }
        groups.add(new Filter(TextCodec.decode(""), TextCodec.decode(""), categoryItems));

        ArrayList<Filter.Value> areaItems = new ArrayList<>();
        areaItems.add(new Filter.Value(TextCodec.decode(""), ""));
        List<String> countries = this.countries;
        if (countries == null) countries = Collections.emptyList();
        for (String country : countries) {
            areaItems.add(new Filter.Value(country));
        }
        groups.add(new Filter(TextCodec.decode(""), TextCodec.decode(""), areaItems));

        ArrayList<Filter.Value> yearItems = new ArrayList<>();
        yearItems.add(new Filter.Value(TextCodec.decode(""), ""));
        List<Integer> years = this.years;
        if (years == null) years = Collections.emptyList();
        // Sorts this.years in place, newest first, so the stored list stays reordered after the
        // call; a missing list sorts an empty list instead.
        Collections.sort(years, Collections.reverseOrder());
        years = this.years;
        if (years == null) years = Collections.emptyList();
        for (int year : years) {
            // Years before 2010 are dropped; for example, [2008, 2015, 2012] yields 2015 then
            // 2012.
            if (year >= 2010) {
                yearItems.add(new Filter.Value(String.valueOf(year)));
            }
        }
        groups.add(new Filter(TextCodec.decode(""), TextCodec.decode(""), yearItems));

        return groups;
    }

}
