/*
 * A NanoHTTPD response whose constructor is protected, so code elsewhere builds it through
 * ResponseBuilder's factories in this package.
 */
package com.github.ralmelia.parser.merge.http;

import java.io.InputStream;

import fi.iki.elonen.NanoHTTPD;

/**
 * A local proxy response; a negative length sends the data chunked.
 */
public class HttpResponse extends NanoHTTPD.Response {
    protected HttpResponse(ResponseKind kind, String mimeType, InputStream data, long length) {
        super(kind, mimeType, data, length);
    }
}
