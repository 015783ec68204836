/*
 * Hands SearchEngine its account and playback settings from a ThunderConfig, then answers detail
 * and play calls through that singleton. init sets the three account values before sync and the
 * playback options after it. detailContent needs a link that matches sharePattern; otherwise it
 * returns an empty string instead of a VodResponse.
 */
package com.github.ralmelia.spider;

import android.content.Context;
import android.text.TextUtils;

import com.github.ralmelia.crawler.Spider;
import com.github.ralmelia.parser.merge.drive.ThunderConfig;
import com.github.ralmelia.parser.merge.model.VodResponse;
import com.github.ralmelia.parser.merge.session.SearchEngine;
import com.github.ralmelia.spider.merge.TextCodec;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// The spider of SearchEngine's drive: extend is its settings (ThunderConfig JSON), an id is a share link (share id in
// group 1, folder id in group 2, pass code in group 3), a play id is what searchVideo lists.
public class Thunder extends Spider {
    /**
     * Compiled once from a hidden pattern when the class loads; three groups are read from each
     * match.
     */
    public static final Pattern sharePattern = Pattern.compile(TextCodec.decode(""));

    // The account comes first: sync logs in with it; the rest is read when a share is played.
    @Override
    public void init(Context context, String extend) {
        ThunderConfig settings = ThunderConfig.parse(extend);
        SearchEngine engine = SearchEngine.getInstance();
        engine.setUserId(settings.getThunderUsername());
        engine.setUserKey(settings.getThunderPassword());
        engine.setFallbackKey(settings.getThunderCaptchaToken());
        // sync runs after the user id, key and fallback key are set, and before any playback
        // option is applied.
        engine.sync();
        engine.setEnabled(settings.isThunderDanmu());
        engine.setMultiThread(settings.isThunderVip());
        // Empty flags keep SearchEngine's current route order instead of replacing it.
        if (!TextUtils.isEmpty(settings.getFlags())) engine.setRouteOrder(settings.getFlags());
        // Both thread limits are passed on exactly as ThunderConfig returns them, with no bounds
        // applied here.
        engine.setThreadCount(settings.getThunderThreadLimit());
        engine.setMaxConcurrency(settings.getVipThunderThreadLimit());
    }

    @Override
    public String detailContent(List<String> ids) {
        Matcher matcher = sharePattern.matcher(ids.get(0));
        // Only the first id is examined. A link that does not match gives "", not a JSON answer.
        if (!matcher.find()) return "";
        // The whole link goes to searchVideo together with its three groups, so it receives both
        // the raw link and its parts.
        return VodResponse.ofVod(SearchEngine.getInstance().searchVideo(ids.get(0), matcher.group(1), matcher.group(2), matcher.group(3)));
    }

    // The play id is the share id, the file's id and the pass code, joined with '+' (SearchEngine.searchVideo).
    @Override
    public String playerContent(String flag, String id, List<String> vipFlags) {
        // Every '+'-separated part is passed on along with the flag. vipFlags is not read.
        return SearchEngine.getInstance().buildResultJson(flag, id.split("\\+"));
    }
}
