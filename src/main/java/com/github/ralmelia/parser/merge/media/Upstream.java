/*
 * Fetches media for the local proxy: resolveUrl walks redirects by hand, and respond relays an
 * upstream GET as a proxy response.
 */
package com.github.ralmelia.parser.merge.media;

import android.text.TextUtils;

import com.github.ralmelia.parser.merge.http.HttpResponse;
import com.github.ralmelia.parser.merge.http.ResponseBuilder;
import com.github.ralmelia.parser.merge.http.ResponseKind;
import com.github.ralmelia.parser.merge.tls.HttpClient;

import java.util.TreeMap;

import okhttp3.Response;

/**
 * Media urls for the local proxy.
 */
public class Upstream {
    // follows at most the given number of redirects
    public static String resolveUrl(String url, int limit) {
        // Each round asks HttpClient for a Location; an empty one ends the walk, and a limit of 0
        // returns the url unchanged.
        for (int i = 0; i < limit; i++) {
            String location = HttpClient.getLocation(url, null);
            if (TextUtils.isEmpty(location)) break;
            url = location;
        }
        return url;
    }

    // answers with the upstream response to a GET of the url with these headers
    public static HttpResponse respond(String url, TreeMap<String, String> headers) {
        Response response = HttpClient.getResponse(url, headers);
        long length = response.body().contentLength();
        ResponseKind kind = ResponseKind.fromCode(response.code());
        String type = response.header("Content-Type");
        // OkHttp gives -1 for an unknown length, which picks the chunked response; the body stream
        // is handed on still open, for the response to read.
        HttpResponse result = length >= 0 ? ResponseBuilder.sizedResponse(kind, type, response.body().byteStream(), length)
                : ResponseBuilder.streamResponse(kind, type, response.body().byteStream());
        for (String name : response.headers().names()) {
            // Content-Type already goes in as the mime type, and NanoHTTPD does its own chunking;
            // header(name) gives the last value, so a repeated header keeps only one.
            if (!name.equalsIgnoreCase("Content-Type") && !name.equalsIgnoreCase("Transfer-Encoding"))
                result.addHeader(name, response.header(name));
        }
        return result;
    }
}
