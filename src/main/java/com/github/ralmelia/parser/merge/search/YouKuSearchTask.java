/*
 * Reuses QqSearchTask's call unchanged; only the search address differs, replaced after the super
 * constructor runs.
 */
package com.github.ralmelia.parser.merge.search;

import com.github.ralmelia.spider.merge.TextCodec;

// The same search on a third video site.
final class YouKuSearchTask extends QqSearchTask {
    YouKuSearchTask(String playFrom, String number, String title, String episode) {
        super(playFrom, number, title, episode);
        searchUrl = TextCodec.decode("");
    }
}
