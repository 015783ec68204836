package com.github.ralmelia.parser.merge.filter;

import static org.junit.Assert.assertEquals;

import com.github.ralmelia.parser.merge.model.VodItem;
import com.github.ralmelia.parser.merge.model.VodResponse;
import com.github.ralmelia.parser.merge.session.JsonUtil;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SiteModelsTest {
    // Star's lists: rows holding videos, each video answered as (id, name, pic, remarks)
    @Test
    public void siteListsAndDetailReadIntoHostJson() throws Exception {
        List<SearchItem> rows = SearchItem.parseList("[{\"name\":\"row\",\"items\":[{\"id\":\"7\",\"name\":\"Film\",\"pic\":\"p.jpg\",\"remarks\":\"HD\"}]}]");
        ArrayList<VodItem> vods = new ArrayList<>();
        for (SearchItem item : rows.get(0).getItems()) vods.add(item.toVod());
        JSONObject vod = new JSONObject(VodResponse.ofList(vods)).getJSONArray("list").getJSONObject(0);
        assertEquals("7 Film p.jpg HD", vod.getString("vod_id") + " " + vod.getString("vod_name") + " " + vod.getString("vod_pic") + " " + vod.getString("vod_remarks"));
        assertEquals(0, rows.get(0).getItems().get(0).getItems().size());

        DetailInfo detail = JsonUtil.fromJson("{\"name\":\"Film\",\"episodes\":[{\"name\":\"E1\",\"url\":\"u1\"}]}", DetailInfo.class);
        assertEquals("E1 u1", detail.getEpisodes().get(0).getName() + " " + detail.getEpisodes().get(0).getUrl());
        assertEquals(0, JsonUtil.fromJson("{}", DetailInfo.class).getEpisodes().size());
    }

    // the category request body carries only the filters set; the home filters list years from 2010 on, newest first
    @Test
    public void categoryBodyAndHomeFilters() throws Exception {
        CategoryQuery query = new CategoryQuery();
        query.setYear("2020");
        query.setPageSize(16);
        query.setPage(2);
        assertEquals("{\"year\":\"2020\",\"pageSize\":16,\"page\":2}", query.toString());

        SearchFilters filters = new Gson().fromJson("{\"label\":[[\"Action\",\"x\"]],\"country\":[\"US\"],\"time\":[2009,2012,2020]}", SearchFilters.class);
        JSONArray groups = new JSONArray(new Gson().toJson(filters.getFilters()));
        assertEquals(3, groups.length());
        assertEquals("Action", groups.getJSONObject(0).getJSONArray("value").getJSONObject(1).getString("v"));
        assertEquals("US", groups.getJSONObject(1).getJSONArray("value").getJSONObject(1).getString("n"));
        JSONArray years = groups.getJSONObject(2).getJSONArray("value");
        assertEquals(3, years.length());
        assertEquals("2020 2012", years.getJSONObject(1).getString("v") + " " + years.getJSONObject(2).getString("v"));
    }
}
