/*
 * Fills the DialogHolder singleton's settings from a JSON string, then turns share links into play
 * lists and play ids into player answers through that singleton. init has to run before detail or
 * play calls reach DialogHolder, because it sets the base URL, play lines, host, referer, flags,
 * play URL, page and retry limit there. The play-list builder keeps one entry per usable link in
 * each of its two lists.
 */
package com.github.ralmelia.spider;

import android.content.Context;
import android.text.TextUtils;

import com.github.ralmelia.crawler.Spider;
import com.github.ralmelia.parser.merge.model.VodItem;
import com.github.ralmelia.parser.merge.session.DialogHolder;
import com.github.ralmelia.spider.merge.TextCodec;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// The spider of DialogHolder's drive: extend holds its settings (a JSON object), a link is a share link
// (share key in group 1, folder id in group 2), a play id is what buildDetail lists.
public class Ali extends Spider {
    /**
     * Compiled once from a hidden pattern when the class loads; detailContentVodPlayList reads
     * group 1 and group 2 of each match.
     */
    public static final Pattern sharePattern = Pattern.compile(TextCodec.decode(""));

    @Override
    public void init(Context context, String extend) {
        // If extend is not valid JSON, or is not an object, this line throws and init stops, so
        // none of the settings below are applied.
        JsonObject settings = JsonParser.parseString(extend).getAsJsonObject();
        DialogHolder holder = DialogHolder.getInstance();
        DialogHolder.setBaseUrl(value(settings, TextCodec.decode("")));
        holder.setPlayLines(value(settings, TextCodec.decode("")));
        holder.setHost(value(settings, TextCodec.decode("")));
        holder.setReferer(value(settings, TextCodec.decode("")));
        // A missing key gives "" from value(), which Boolean.parseBoolean reads as false, so every
        // absent flag ends up off.
        holder.setVerbose(Boolean.parseBoolean(value(settings, TextCodec.decode(""))));
        holder.setEnabled(Boolean.parseBoolean(value(settings, TextCodec.decode(""))));
        holder.setUseProxy(Boolean.parseBoolean(value(settings, TextCodec.decode(""))));
        holder.setPlayUrl(value(settings, TextCodec.decode("")));
        holder.parsePage(value(settings, TextCodec.decode("")));
        holder.setRetryLimit(value(settings, TextCodec.decode("")));
    }

    /**
     * A missing key yields an empty string instead of null. A present key whose value cannot be
     * read as a string makes getAsString throw.
     */
    private static String value(JsonObject settings, String key) {
        return settings.has(key) ? settings.get(key).getAsString() : "";
    }

    /**
     * Returns {playFrom, playUrl}, each list joined with the same hidden separator, where entry i
     * of both lists comes from the same link.
     */
    public String[] detailContentVodPlayList(List<String> links) {
        ArrayList<String> playFrom = new ArrayList<>();
        ArrayList<String> playUrl = new ArrayList<>();
        for (String link : links) {
            Matcher matcher = sharePattern.matcher(link);
            // find is used instead of matches, so the share link may sit anywhere inside the text.
            if (!matcher.find()) continue;
            VodItem item = DialogHolder.getInstance().buildDetail(link, matcher.group(1), matcher.group(2));
            // An item with no play source is dropped from both lists together, so the two joined
            // strings stay aligned.
            if (TextUtils.isEmpty(item.getPlayFrom())) continue;
            playFrom.add(item.getPlayFrom());
            playUrl.add(item.getPlayUrl());
        }
        String separator = TextCodec.decode("");
        return new String[]{TextUtils.join(separator, playFrom), TextUtils.join(separator, playUrl)};
    }

    @Override
    public String playerContent(String flag, String id, List<String> vipFlags) {
        // The id is split on a hidden separator and every part goes to resolvePlayer along with
        // the flag. vipFlags is not read.
        return DialogHolder.getInstance().resolvePlayer(flag, id.split(TextCodec.decode("")));
    }
}
