/*
 * Passes a URL through HttpClient.normalizeUrl and returns what that call gives back.
 */
package com.github.ralmelia.parser.merge.util;

import com.github.ralmelia.parser.merge.tls.HttpClient;

public class StringTransforms {
    public static String convert(String url) {
        return HttpClient.normalizeUrl(url);
    }
}
