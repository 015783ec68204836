/*
 * Holds one HTTP answer: the status code, the body text and the header lists keyed by name. The
 * no-argument constructor starts with code 0, an empty body and an empty header map. The full
 * constructor keeps the references it is given as they are.
 */
package com.github.ralmelia.parser.merge.tls;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpResult {
    private int code;
    private String body = "";
    private Map<String, List<String>> headers = new HashMap<>();

    public HttpResult() {
    }

    public HttpResult(int code, String body, Map<String, List<String>> headers) {
        this.code = code;
        this.body = body;
        this.headers = headers;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public String body() {
        return getBody();
    }
}
