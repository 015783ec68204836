/*
 * Status codes for local proxy responses, each a fresh object from fromCode; STREAM and BYTES are
 * the same 200 object as FULL, and TEXT carries 500.
 */
package com.github.ralmelia.parser.merge.http;

import fi.iki.elonen.NanoHTTPD;

/**
 * The status of a local proxy response.
 */
public final class ResponseKind implements NanoHTTPD.Response.IStatus {
    public static final ResponseKind FULL = fromCode(200);
    public static final ResponseKind STREAM = FULL;
    public static final ResponseKind BYTES = FULL;
    public static final ResponseKind PARTIAL = fromCode(206);
    public static final ResponseKind TEXT = fromCode(500);

    private final int code;

    private ResponseKind(int code) {
        this.code = code;
    }

    /**
     * Each call makes a new instance, so compare statuses by getRequestStatus, not by identity.
     */
    public static ResponseKind fromCode(int code) {
        return new ResponseKind(code);
    }

    @Override
    public String getDescription() {
        NanoHTTPD.Response.Status status = NanoHTTPD.Response.Status.lookup(code);
        // Codes that NanoHTTPD does not know fall back to the bare number, e.g. 299 gives "299".
        return status != null ? status.getDescription() : String.valueOf(code);
    }

    @Override
    public int getRequestStatus() {
        return code;
    }
}
