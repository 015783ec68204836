/*
 * Wraps one NanoHTTPD session and answers from it directly, with several pairs of methods giving
 * the same value under two names; the only state kept here is the body, after parseBody.
 */
package com.github.ralmelia.parser.merge.http;

import java.util.HashMap;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * A request to the local proxy.
 */
public class ProxyRequest {
    private final NanoHTTPD.IHTTPSession session;
    /**
     * Starts empty, so getPayload gives null until parseBody has run.
     */
    private Map<String, String> body = new HashMap<>();

    public ProxyRequest(NanoHTTPD.IHTTPSession session) {
        this.session = session;
    }

    public Map<String, String> getHeaders() {
        return session.getHeaders();
    }

    public Map<String, String> headers() {
        return getHeaders();
    }

    public Map<String, String> params() {
        return session.getParms();
    }

    public String getUri() {
        return session.getUri();
    }

    public String url() {
        return getUri();
    }

    // the query string (NanoHTTPD keeps the last one on a kept-alive connection, the parameters are new each time)
    public String path() {
        return session.getParms().isEmpty() ? "" : session.getQueryParameterString();
    }

    // the Host header the client sent
    public String host() {
        // NanoHTTPD keys headers in lower case; the result is null when there is no such header.
        return session.getHeaders().get("host");
    }

    // GET = 1, PUT = 2, POST = 3, ... (the method's place in NanoHTTPD.Method, from 1)
    public int getMethod() {
        return session.getMethod().ordinal() + 1;
    }

    public void parseBody(HashMap<String, String> files) throws Exception {
        session.parseBody(files);
        // NanoHTTPD fills the caller's map, and that same map becomes the body, so later changes
        // to it show through getPayload.
        body = files;
    }

    // the raw body that parseBody read
    public String getPayload() {
        return body.get("postData");
    }
}
