/*
 * Stand-in for the host app's class com.github.ralmelia.crawler.SpiderDebug: the host's debug log,
 * written here to the Android log.
 */
package com.github.ralmelia.crawler;

import android.util.Log;

public class SpiderDebug {
    private static final String TAG = "SpiderDebug";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(Throwable th) {
        Log.d(TAG, String.valueOf(th), th);
    }
}
