/*
 * Exercises SubtitleResolver's request handling, title search, name matching and proxy URL
 * building. handleRequest answers an Object array, and body() checks that it holds status 200 and
 * an empty second entry, then reads the stream in the third. The matching test traces similarity
 * scores through small word pairs.
 */
package com.github.ralmelia.parser.merge.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.SystemClock;

import com.github.ralmelia.parser.merge.model.VodItem;
import com.github.ralmelia.spider.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SubtitleResolverTest {
    private static String body(Object[] response) throws Exception {
        assertEquals(200, response[0]);
        assertEquals("", response[1]);
        return new String(((InputStream) response[2]).readAllBytes());
    }

    // A page URL is cut at a hidden marker (""), so every URL has the one cache file of "". With it the track is read
    // back at once (no lookup's 5 s wait) with IoUtil's hidden charset name, which gives "" (the stop); the detail
    // page's clearCache drops the file. Without it the three lookups run: their sources are hidden, none answers and
    // nothing is cached.
    @Test
    public void pageUrlTrack() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("", "http://127.0.0.1:1/play/7.html");
        // The track file is written where handleRequest looks for a cached track, so the first
        // call can be served from it.
        File track = new File(new File(IoUtil.getAppDir(), ""), StringUtil2.hash(""));
        IoUtil.writeFile(track, "<d>7</d>");
        // Timed with uptimeMillis; the 5000 ms bound below checks how long the call took.
        long start = SystemClock.uptimeMillis();
        assertEquals("", body(SubtitleResolver.handleRequest(params)));
        assertTrue(SystemClock.uptimeMillis() - start < 5000);
        SubtitleResolver.clearCache();
        assertFalse(track.exists());

        // The second call comes after clearCache, and the file is still absent afterwards, so the
        // lookups cached nothing.
        assertEquals("", body(SubtitleResolver.handleRequest(params)));
        assertFalse(track.exists());
    }

    // Play-from, number, title and episode name share the URL's hidden key, so they come only empty, and the hidden
    // bracket pattern matches the empty title without a group 1 (the stop). The three site searches answer ""
    // (never null: the caller calls equals on each) when the site can't be had.
    @Test
    public void titleSearch() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("", "");
        // The bare request must throw IndexOutOfBoundsException; fail() catches a call that
        // returns instead.
        try {
            SubtitleResolver.handleRequest(params);
            fail();
        } catch (IndexOutOfBoundsException expected) {
        }
        assertEquals("", new QqSearchTask("", "2", "Title 2", "Title 2 07").call());
        assertEquals("", SubtitleResolver.searchIqiyi("", "2", "Title 2", "Title 2 07"));
    }

    // The match: a result counts from half the letters alike; the numbers are read with hidden patterns, which give "",
    // and the leading zeros go with a hidden prefix, which leaves the number whole.
    @Test
    public void matchRules() {
        // "Moon" and "Mood" share 3 of 4 letters, which gives 0.75.
        assertEquals(0.75, SubtitleResolver.similarity("Moon", "Mood"), 1e-9);
        assertTrue(SubtitleResolver.similarity("Title", "Title 2") >= 0.5);
        // No letters in common gives 0.
        assertEquals(0.0, SubtitleResolver.similarity("abc", "xyz"), 1e-9);
        // Two empty strings score 1.0.
        assertEquals(1.0, SubtitleResolver.similarity("", ""), 1e-9);
        try {
            // A null argument is rejected with IllegalArgumentException, not with a
            // NullPointerException.
            SubtitleResolver.similarity(null, "a");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertEquals("", SubtitleResolver.extractNumber("Title 2 07"));
        assertEquals("", SubtitleResolver.extractEpisodeNumber("Title 2 07"));
        assertEquals("007", StringUtil.removePrefixChar("007", ""));
    }

    // The player's proxy URL reads the vod's JSON under a hidden list key: it stops there and answers null.
    @Test
    public void proxyUrl() {
        VodItem vod = new VodItem("1", "Title", "");
        vod.setPlayFrom("a$$$b");
        // Groups separated by $$$ line up with the play-from names in order. Inside a group,
        // entries are split by # and each name is separated from its URL by $, so source b's only
        // episode is E1 with v1.
        vod.setPlayUrl("E1$u1#E2$u2$$$E1$v1");
        assertNull(SubtitleResolver.buildProxyUrl(vod, "b", "v1"));
    }
}
