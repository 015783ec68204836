/*
 * Counts live in one map shared by all threads.
 */
package com.github.ralmelia.parser.merge.download;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Counts the downloads opened per source url: a download whose number is passed has been replaced by a newer
 * one (a seek) and stops.
 */
public final class DownloadCounter {
    private static final ConcurrentHashMap<String, Integer> opened = new ConcurrentHashMap<>();

    // the number of the download being opened
    public static int register(String url) {
        // merge starts a url at 1 and adds 1 each time after, so a second open returns 2; after
        // remove, the next open starts again at 1.
        return opened.merge(url, 1, Integer::sum);
    }

    public static int count(String url) {
        return opened.getOrDefault(url, 0);
    }

    public static void remove(String url) {
        opened.remove(url);
    }
}
