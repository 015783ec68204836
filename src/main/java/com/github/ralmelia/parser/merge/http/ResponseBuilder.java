/*
 * Runs a small HTTP server and turns plug-in answers into responses: serve routes each request,
 * the static factories build sized or chunked responses, and subclasses supply handleRequest for
 * everything the plug-in leaves unanswered. Read the port only after start, since before that the
 * server has no socket.
 */
package com.github.ralmelia.parser.merge.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.github.ralmelia.spider.Proxy;

import fi.iki.elonen.NanoHTTPD;

/**
 * The local proxy server: once started it listens on a loopback port of its own; a request that carries the site
 * parameter goes to {@link Proxy#proxy}, and one it does not answer, as every other request, to
 * {@link #handleRequest(ProxyRequest)}.
 */
public abstract class ResponseBuilder {
    /**
     * Port 0 lets the system pick a free port, which getListeningPort reports once the server has
     * started.
     */
    private final NanoHTTPD server = new NanoHTTPD("127.0.0.1", 0) {
        @Override
        public Response serve(IHTTPSession session) {
            Map<String, String> params = session.getParms();
            Object[] answer = params.containsKey(Proxy.SITE) ? Proxy.proxy(params) : null;
            // A missing or empty answer falls back to the subclass, so the plug-in can decline any
            // request.
            if (answer == null || answer.length == 0) return handleRequest(new ProxyRequest(session));
            if (answer[0] instanceof Response) return (Response) answer[0];
            // Otherwise the answer must be an Integer status, a mime type and a stream, e.g. {200,
            // "video/mp2t", in}, and it is sent chunked because no length is known.
            return streamResponse(ResponseKind.fromCode((Integer) answer[0]), (String) answer[1], (InputStream) answer[2]);
        }
    };

    public abstract HttpResponse handleRequest(ProxyRequest request);

    public void start() throws IOException {
        server.start();
    }

    public int getListeningPort() {
        return server.getListeningPort();
    }

    public static HttpResponse sizedResponse(ResponseKind kind, String mimeType, InputStream data, long length) {
        return new HttpResponse(kind, mimeType, data, length);
    }

    public static HttpResponse bytes(ResponseKind kind, String mimeType, ByteArrayInputStream data, int length) {
        return sizedResponse(kind, mimeType, data, length);
    }

    public static HttpResponse create(ResponseKind kind, String mimeType, PipedInputStream data, long length) {
        return sizedResponse(kind, mimeType, data, length);
    }

    public static HttpResponse streamResponse(ResponseKind kind, String mimeType, InputStream data) {
        return new HttpResponse(kind, mimeType, data, -1);
    }

    public static HttpResponse stream(ResponseKind kind, String mimeType, InputStream data) {
        return streamResponse(kind, mimeType, data);
    }

    public static HttpResponse text(ResponseKind kind, String mimeType, String text) {
        // The length is the UTF-8 byte count, not the character count: "é" is one char but two
        // bytes.
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        return sizedResponse(kind, mimeType, new ByteArrayInputStream(data), data.length);
    }

    public static HttpResponse json(String json) {
        return text(ResponseKind.FULL, "application/json", json);
    }
}
