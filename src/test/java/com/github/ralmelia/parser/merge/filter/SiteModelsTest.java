/*
 * Builds a SearchFilters object from a small JSON sample with Gson, serialises its filter groups
 * back to JSON, and checks the order of the groups and their values.
 */
package com.github.ralmelia.parser.merge.filter;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SiteModelsTest {
    // the home filters list labels, countries and the years from 2010 on, newest first, each after a leading entry
    @Test
    public void homeFilters() throws Exception {
        // 2009 falls before 2010, so only 2012 and 2020 should survive.
        SearchFilters filters = new Gson().fromJson("{\"label\":[[\"Action\",\"x\"]],\"country\":[\"US\"],\"time\":[2009,2012,2020]}", SearchFilters.class);
        JSONArray groups = new JSONArray(new Gson().toJson(filters.getFilters()));
        assertEquals(3, groups.length());
        // Index 1 skips the group's leading entry; the first element of a label pair becomes the
        // value v.
        assertEquals("Action", groups.getJSONObject(0).getJSONArray("value").getJSONObject(1).getString("v"));
        assertEquals("US", groups.getJSONObject(1).getJSONArray("value").getJSONObject(1).getString("n"));
        JSONArray years = groups.getJSONObject(2).getJSONArray("value");
        assertEquals(3, years.length());
        // Years come newest first after the leading entry, so index 1 is 2020 and index 2 is 2012.
        assertEquals("2020 2012", years.getJSONObject(1).getString("v") + " " + years.getJSONObject(2).getString("v"));
    }
}
