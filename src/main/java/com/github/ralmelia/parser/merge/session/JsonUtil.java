/*
 * Parses JSON into the given class with a new Gson on each call.
 */
package com.github.ralmelia.parser.merge.session;

import com.google.gson.Gson;

public class JsonUtil {
    public static <T> T fromJson(String json, Class<T> cls) {
        return new Gson().fromJson(json, cls);
    }
}
