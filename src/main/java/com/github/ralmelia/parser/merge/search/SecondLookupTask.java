/*
 * Runs FirstLookupTask's call against another source, chosen by overwriting the source field after
 * the super constructor runs.
 */
package com.github.ralmelia.parser.merge.search;

import com.github.ralmelia.spider.merge.TextCodec;

// The same lookup at the second source.
final class SecondLookupTask extends FirstLookupTask {
    SecondLookupTask(String url) {
        super(url);
        source = TextCodec.decode("");
    }
}
