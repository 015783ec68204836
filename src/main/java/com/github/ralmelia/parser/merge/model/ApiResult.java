/*
 * A read-only result whose missing strings read as empty; fromJson hands parsing to
 * ResultResponse.parse and returns that type.
 */
package com.github.ralmelia.parser.merge.model;

import android.text.TextUtils;

import java.util.HashMap;

// The result of a login or settings request: its value, content and the headers to poll with.
public class ApiResult {
    private boolean valid;
    private String value;
    private String content;
    private HashMap<String, String> headers;

    public static ResultResponse fromJson(String json) {
        return ResultResponse.parse(json);
    }

    public boolean isValid() { return valid; }

    public String getValue() { return TextUtils.isEmpty(value) ? "" : value; }

    public String getContent() { return TextUtils.isEmpty(content) ? "" : content; }

    /**
     * When no headers were read, each call returns a new empty map, so entries put into it are not
     * kept.
     */
    public HashMap<String, String> getHeaders() { return headers == null ? new HashMap<>() : headers; }
}
