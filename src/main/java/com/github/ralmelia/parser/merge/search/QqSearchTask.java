/*
 * Searches a video site for a title and returns the comment track of the matching page through
 * SubtitleResolver. searchUrl is a plain field, so YouKuSearchTask can reuse call against another
 * site. Any error ends the search with an empty answer.
 */
package com.github.ralmelia.parser.merge.search;

import android.text.TextUtils;

import com.github.ralmelia.parser.merge.tls.HttpClient;
import com.github.ralmelia.spider.StringUtil;
import com.github.ralmelia.spider.merge.TextCodec;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

// searchIqiyi on another video site: searches the title, takes a result whose name is close to it and holds the
// number, picks its episode by the episode's number (a result of one episode is a film) and answers the comment
// track of that page; "" when none is found.
class QqSearchTask implements Callable<String> {
    String searchUrl = TextCodec.decode("");
    private final String number;
    private final String title;
    private final String episode;

    QqSearchTask(String playFrom, String number, String title, String episode) {
        this.number = number;
        this.title = title;
        this.episode = episode;
    }

    @Override
    public String call() {
        try {
            // Tries extractNumber first and falls back to extractEpisodeNumber when it finds
            // nothing. The result then has a decoded prefix removed, the same treatment pageNumber
            // gets, so the two numbers compare in one form.
            String wanted = SubtitleResolver.extractNumber(episode);
            if (TextUtils.isEmpty(wanted)) {
                wanted = SubtitleResolver.extractEpisodeNumber(episode);
            }
            wanted = StringUtil.removePrefixChar(wanted, TextCodec.decode(""));
            String json = HttpClient.get(searchUrl + URLEncoder.encode(title), null, false);
            for (JsonElement element : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray(TextCodec.decode(""))) {
                JsonObject result = element.getAsJsonObject();
                String name = result.get(TextCodec.decode("")).getAsString();
                // Skips a result whose name is less than 0.5 similar to the title or does not
                // contain the number text; for example, a similarity of 0.4 skips the result even
                // when the number matches.
                if (SubtitleResolver.similarity(name, title) < 0.5d || !name.contains(number)) {
                    continue;
                }
                JsonArray pages = result.getAsJsonArray(TextCodec.decode(""));
                for (JsonElement item : pages) {
                    JsonObject page = item.getAsJsonObject();
                    String pageNumber = StringUtil.removePrefixChar(SubtitleResolver.extractEpisodeNumber(page.get(TextCodec.decode("")).getAsString()), TextCodec.decode(""));
                    // A result with a single page is taken whatever its number; otherwise a page
                    // must equal a non-empty wanted number exactly. The first qualifying page of
                    // the first qualifying result wins.
                    if (pages.size() == 1 || (!TextUtils.isEmpty(wanted) && wanted.equals(pageNumber))) {
                        return SubtitleResolver.fetchSubtitle(page.get(TextCodec.decode("")).getAsString());
                    }
                }
            }
        } catch (Exception e) {
            // Network and parse errors fall through to the empty answer.
            e.printStackTrace();
        }
        return "";
    }
}
