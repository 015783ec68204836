/*
 * Fetches a BiliItem's URL with the spider's client and stores the returned text in item.content.
 * It also posts a BiliPayload's JSON to its URL and discards whatever the post returns.
 */
package com.github.ralmelia.spider;

import com.github.ralmelia.crawler.Spider;
import com.github.ralmelia.parser.merge.bili.BiliItem;
import com.github.ralmelia.parser.merge.bili.BiliPayload;
import com.github.ralmelia.parser.merge.tls.HttpClient;

public class Bili extends Spider {
    public static void handleItem(Bili bili, BiliItem item) {
        item.content = HttpClient.get(bili.client(), item.url, null);
    }

    public static void handlePayload(Bili bili, BiliPayload payload) {
        HttpClient.post(bili.client(), payload.url, payload.json, null);
    }
}
