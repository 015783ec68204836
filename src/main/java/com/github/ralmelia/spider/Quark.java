/*
 * Feeds the SessionManager singleton its settings from ext, and answers detail and play calls
 * through it. init catches every failure, so a bad ext keeps the settings applied before the
 * failing line and skips the rest. detailContentVodPlayList asks getDetail for each matching link
 * and, when a link yields files, adds that link's routes from buildPlayFrom. playerContent splits
 * the play id and hands the parts on.
 */
package com.github.ralmelia.spider;

import android.content.Context;
import android.text.TextUtils;

import com.github.ralmelia.crawler.Spider;
import com.github.ralmelia.parser.merge.model.VodItem;
import com.github.ralmelia.parser.merge.session.SessionManager;
import com.github.ralmelia.spider.merge.TextCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

// The spider face of SessionManager: its share links become play lists, its play ids player answers.
// A share link holds the share id in group 1 and a folder id in group 2.
public class Quark extends Spider {
    /**
     * Compiled once from a hidden pattern when the class loads.
     */
    public static final Pattern sharePattern = Pattern.compile(TextCodec.decode(""));

    // The ext is a JSON object of the drive's settings: the cookie first, then thread counts, quality order and flags.
    @Override
    public void init(Context context, String extend) {
        SessionManager manager = SessionManager.getInstance();
        try {
            JSONObject settings = new JSONObject(extend);
            manager.setCookie(settings.optString(TextCodec.decode("")), false);
            manager.setEnabled(settings.optBoolean(TextCodec.decode("")));
            manager.setReady(settings.optBoolean(TextCodec.decode("")));
            manager.setFullPage(settings.optBoolean(TextCodec.decode("")));
            // The tag filter is set only when its key is present, so an absent key keeps the
            // current filter. The other options are always set, to false or empty text when their
            // keys are missing.
            if (settings.has(TextCodec.decode(""))) manager.setTagFilter(settings.getString(TextCodec.decode("")));
            manager.setSearchPageSize(settings.optString(TextCodec.decode("")));
            manager.setListPageSize(settings.optString(TextCodec.decode("")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // {playFrom, playUrl} of the share links, one group of routes per link that lists files.
    public String[] detailContentVodPlayList(List<String> links) {
        SessionManager manager = SessionManager.getInstance();
        ArrayList<String> playFrom = new ArrayList<>();
        ArrayList<String> playUrl = new ArrayList<>();
        for (int i = 0; i < links.size(); i++) {
            Matcher matcher = sharePattern.matcher(links.get(i));
            // find lets the share link sit anywhere within the text.
            if (!matcher.find()) continue;
            VodItem vod = manager.getDetail(links.get(i), matcher.group(1), matcher.group(2));
            // A null detail, or one with no play URL, is skipped and adds nothing to either list.
            if (vod == null || TextUtils.isEmpty(vod.getPlayUrl())) continue;
            // With several links, each link's routes are tagged with its 1-based position, so the
            // third link passes "3"; with a single link the tag is empty. i counts every link,
            // including skipped ones, so the tags can have gaps.
            playFrom.addAll(manager.buildPlayFrom(links.size() > 1 ? String.valueOf(i + 1) : ""));
            playUrl.add(vod.getPlayUrl());
        }
        // Both lists are joined with hidden separators into the {playFrom, playUrl} pair.
        return new String[]{TextUtils.join(TextCodec.decode(""), playFrom), TextUtils.join(TextCodec.decode(""), playUrl)};
    }

    // The play id is the share id, the file's id and its subtitles' entries, joined with '+' (SessionManager.getDetail).
    @Override
    public String playerContent(String flag, String id, List<String> vipFlags) {
        return SessionManager.getInstance().playerContent(flag, id.split("\\+"));
    }
}
