/*
 * Groups shared byte-string decoding and the upstream proxy under one nested class: text and b
 * both return the inherited decode of data with key, and proxyResponse passes straight to
 * Upstream.respond.
 */
package com.github.ralmelia.parser.merge;

import com.github.ralmelia.parser.merge.http.HttpResponse;

import java.util.TreeMap;

public class Strings {
    public static class ByteStrings extends com.github.ralmelia.parser.merge.util.ByteStrings {
        public static String text(byte[] data, byte[] key) {
            return decode(data, key);
        }

        public static String b(byte[] data, byte[] key) {
            return decode(data, key);
        }

        public static HttpResponse proxyResponse(String url, TreeMap<String, String> headers) {
            return com.github.ralmelia.parser.merge.media.Upstream.respond(url, headers);
        }
    }
}
