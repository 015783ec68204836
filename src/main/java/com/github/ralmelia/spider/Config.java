/*
 * Sets up the SourceParser singleton in steps that run off the calling thread. init parses extend
 * into a SiteConfig and hands it to an ActionTask on Init's executor. loadItem stores the config
 * on the spider and queues a DialogTask. applyItem copies the token, fast mode, quality order and
 * thread limits into SourceParser and marks it ready. reload applies the stored config again, so
 * loadItem must have run first, or applyItem receives null.
 */
package com.github.ralmelia.spider;

import android.content.Context;

import com.github.ralmelia.crawler.Spider;
import com.github.ralmelia.parser.merge.model.VodResponse;
import com.github.ralmelia.parser.merge.model3.SiteConfig;
import com.github.ralmelia.parser.merge.session.ActionTask;
import com.github.ralmelia.parser.merge.session.DialogTask;
import com.github.ralmelia.parser.merge.session.SourceParser;

import java.util.List;

// The spider of SourceParser's drive: extend is its site config (SiteConfig JSON), an id is a share id.
public class Config extends Spider {
    /**
     * Set only by loadItem and read only by reload.
     */
    private SiteConfig item;

    @Override
    public void init(Context context, String extend) {
        Init.execute(new ActionTask(this, SiteConfig.fromJson(extend), 4));
    }

    @Override
    public String detailContent(List<String> ids) {
        String id = ids.get(0);
        // Only the first id is used, and it is passed as both arguments of buildSearchResult.
        return VodResponse.ofVod(SourceParser.getInstance().buildSearchResult(id, id));
    }

    @Override
    public String playerContent(String flag, String id, List<String> vipFlags) {
        // The play id is split on '+' and every part goes to buildPlayerResponse along with the
        // flag.
        return SourceParser.getInstance().buildPlayerResponse(flag, id.split("\\+"));
    }

    public static void reload(Config config) {
        applyItem(config, config.item);
    }

    public static void loadItem(Config config, SiteConfig item) {
        config.item = item;
        Init.execute(new DialogTask(config, item, 2));
    }

    public static void applyItem(Config config, SiteConfig item) {
        SourceParser parser = SourceParser.getInstance();
        parser.setToken(item.getYdAuth());
        parser.setFastMode(item.isYdIsVip());
        parser.setQualityOrder(item.getFlags());
        // The thread limits are passed as decimal text, so 8 becomes "8".
        parser.setFetchThreads(String.valueOf(item.getThreadLimit()));
        parser.setMaxThreads(String.valueOf(item.getVipYdThreadLimit()));
        // The parser is marked ready only after every setting above is in place.
        parser.setReady(true);
    }
}
