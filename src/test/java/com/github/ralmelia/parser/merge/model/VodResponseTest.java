/*
 * Builds VodResponse answers and reads them back with org.json to check the key names: vod_ keys
 * for list items, page and totals for paging, and class and filters for category answers. The
 * second test also feeds the filters object back through parseFiltersJson and compares the
 * re-serialised text. That comparison means parsing and output must keep the same keys and the
 * same order.
 */
package com.github.ralmelia.parser.merge.model;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VodResponseTest {
    @Test
    public void listAnswerCarriesTheHostKeys() throws Exception {
        VodItem item = new VodItem("7", "Name", "pic.jpg", "HD");
        // Several sources joined by $$$ stay one string and come out unchanged in vod_play_from.
        item.setPlayFrom("a$$$b");
        VodResponse response = new VodResponse();
        response.setList(new ArrayList<>(Arrays.asList(item)));
        response.setPaging(2, 0, 20, 100);
        JSONObject json = new JSONObject(response.toString());
        JSONObject vod = json.getJSONArray("list").getJSONObject(0);
        assertEquals("7", vod.getString("vod_id"));
        assertEquals("Name", vod.getString("vod_name"));
        assertEquals("HD", vod.getString("vod_remarks"));
        assertEquals("a$$$b", vod.getString("vod_play_from"));
        assertEquals(2, json.getInt("page"));
        // None of the setPaging arguments equals Integer.MAX_VALUE, so VodResponse sets this
        // pagecount itself rather than copying it from the call.
        assertEquals(Integer.MAX_VALUE, json.getInt("pagecount"));
        assertEquals(100, json.getInt("total"));
    }

    @Test
    public void classesAndFiltersRoundTrip() throws Exception {
        LinkedHashMap<String, List<Filter>> filters = new LinkedHashMap<>();
        // The second Value is given only one argument, and the check below shows its v comes out
        // as 2020.
        filters.put("1", Arrays.asList(new Filter("year", "Year", Arrays.asList(new Filter.Value("All", ""), new Filter.Value("2020")))));
        String answer = VodResponse.ofClassFilters(new ArrayList<>(Arrays.asList(new VodClass("1", "Movies"))), filters);
        JSONObject json = new JSONObject(answer);
        assertEquals("Movies", json.getJSONArray("class").getJSONObject(0).getString("type_name"));
        // The filters object is keyed by class id, here "1"; index 1 of the value list is the
        // one-argument Value.
        JSONObject value = json.getJSONObject("filters").getJSONArray("1").getJSONObject(0).getJSONArray("value").getJSONObject(1);
        assertEquals("2020", value.getString("v"));

        VodResponse parsed = new VodResponse();
        parsed.parseFiltersJson(json.getJSONObject("filters"));
        // Comparing serialised strings checks the key order as well as the content.
        assertEquals(json.getJSONObject("filters").toString(), new JSONObject(parsed.toString()).getJSONObject("filters").toString());
    }
}
