/*
 * Reads strings and booleans from the default shared preferences of Init's context.
 */
package com.github.ralmelia.parser.merge.search;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.github.ralmelia.spider.Init;

// The host app's preferences.
public class PrefUtil {
    /**
     * Looked up on every call rather than cached.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(Init.context());
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    /**
     * A missing key reads as false.
     */
    public static boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }
}
