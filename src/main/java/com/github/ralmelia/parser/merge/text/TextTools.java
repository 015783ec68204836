/*
 * extract forwards to HttpClient.fetch(url), a direct GET with no proxy and no extra headers.
 */
package com.github.ralmelia.parser.merge.text;

import com.github.ralmelia.parser.merge.tls.HttpClient;

public class TextTools {
    // The text behind a url (HttpClient.fetch).
    public static String extract(String url) {
        return HttpClient.fetch(url);
    }
}
