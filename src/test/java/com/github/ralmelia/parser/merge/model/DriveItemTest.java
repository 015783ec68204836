package com.github.ralmelia.parser.merge.model;

import static org.junit.Assert.assertEquals;

import com.github.ralmelia.parser.merge.search.StringUtil2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DriveItemTest {
    @After
    public void resetFlags() {
        StringUtil2.singleGroup = false;
        StringUtil2.smallList = false;
    }

    private static List<String> sortedNames(int count, boolean singleGroup, boolean smallList) {
        StringBuilder json = new StringBuilder("{\"items\":[");
        for (int i = count; i >= 1; i--) json.append("{\"name\":\"Show ").append(i).append(".mp4\"}").append(i > 1 ? "," : "");
        List<DriveItem> items = new ArrayList<>(DriveItem.objectFrom(json.append("]}").toString()).getItems());
        StringUtil2.singleGroup = singleGroup;
        StringUtil2.smallList = smallList;
        Collections.sort(items);
        List<String> names = new ArrayList<>();
        for (DriveItem item : items) names.add(item.getName());
        return names;
    }

    @Test
    public void aListingOfOneSeriesSortsInEpisodeOrder() {
        List<String> names = sortedNames(12, true, false);
        assertEquals("Show 1.mp4", names.get(0));
        assertEquals("Show 2.mp4", names.get(1));
        assertEquals("Show 12.mp4", names.get(11));
        assertEquals("Show 10.mp4", sortedNames(12, false, false).get(1));
    }
}
