/*
 * Adds sniff to the search package's StringUtil2. The work is an ActionTask with code 5, handed to
 * Init.run.
 */
package com.github.ralmelia.parser.merge.session;

import android.webkit.WebViewClient;

import com.github.ralmelia.spider.Init;

public class StringUtil2 extends com.github.ralmelia.parser.merge.search.StringUtil2 {
    // Loads the URL in a hidden WebView with the given client (ActionTask's default case).
    public static void sniff(WebViewClient client, String url) {
        Init.run(new ActionTask(client, url, 5));
    }
}
