/*
 * Passes settings from ext to the SessionSpider singleton and hands play requests to it. init
 * swallows every error, so settings applied before a failing line stay in place and the later ones
 * are never reached. playerContent splits the play id and passes all the parts, with the flag, to
 * buildResult.
 */
package com.github.ralmelia.spider;

import android.content.Context;

import com.github.ralmelia.crawler.Spider;
import com.github.ralmelia.parser.merge.session.SessionSpider;
import com.github.ralmelia.spider.merge.TextCodec;

import java.util.List;

import org.json.JSONObject;

// The spider of SessionSpider's drive. SessionSpider lists no share of its own, so this spider has no detail;
// a play id is the share link and the file key, joined with a hidden separator.
public class Session extends Spider {
    // The ext is a JSON object of the drive's settings: the cookie first, then flags, page counts and filter words.
    @Override
    public void init(Context context, String extend) {
        SessionSpider spider = SessionSpider.getInstance();
        try {
            JSONObject settings = new JSONObject(extend);
            // optString and optBoolean return empty text and false for missing keys, so each of
            // these setters runs even when its key is absent.
            spider.setCookie(settings.optString(TextCodec.decode("")), false);
            spider.setLoginEnabled(settings.optBoolean(TextCodec.decode("")));
            spider.setForceLimit(settings.optBoolean(TextCodec.decode("")));
            spider.setPageCount(settings.optString(TextCodec.decode("")));
            spider.setMaxPageCount(settings.optString(TextCodec.decode("")));
            // Unlike the other settings, the filter keywords are set only when their key is
            // present; otherwise the earlier value is kept.
            if (settings.has(TextCodec.decode(""))) spider.setFilterKeywords(settings.getString(TextCodec.decode("")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String playerContent(String flag, String id, List<String> vipFlags) {
        // Every part of the split id is passed on. vipFlags is not read.
        return SessionSpider.getInstance().buildResult(flag, id.split(TextCodec.decode("")));
    }
}
