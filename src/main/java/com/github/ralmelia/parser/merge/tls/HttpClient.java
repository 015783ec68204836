/*
 * Static OkHttp helpers build a request from a url and a header map, run it synchronously, and
 * return an HttpResult (status, body text, header multimap), the body alone, a redirect target or
 * a raw Response. Requests go through builder, and every helper except getResponse and getLocation
 * reads its answer through call, which closes the response. Two clients are derived from direct
 * with newBuilder: a no-redirect copy and an optional proxied copy that setProxy swaps in. Most
 * other methods are aliases that differ only in name and default client.
 */
package com.github.ralmelia.parser.merge.tls;

import android.text.TextUtils;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The plug-in's OkHttp wrapper. {@code client(true)} goes through the proxy last set by
 * {@link #setProxy(String)} ("scheme://host:port", or "host:port" for SOCKS); {@code client(false)} goes direct.
 */
public class HttpClient {
    /**
     * Handed out by instance(); reset is the only instance method, and every other helper is
     * static.
     */
    private static final HttpClient instance = new HttpClient();
    /**
     * Never uses a proxy and follows redirects by OkHttp's default. The other clients come from it
     * through newBuilder, so all three share its connection pool and dispatcher.
     */
    private static final OkHttpClient direct = new OkHttpClient();
    /**
     * Used only by getLocation, so a 3xx answer comes back as it is and its Location header is
     * read instead of followed.
     */
    private static final OkHttpClient unredirected = direct.newBuilder().followRedirects(false).followSslRedirects(false).build();
    /**
     * Null until setProxy gets a non-empty address. It is volatile, so a proxy set on one thread
     * is seen by requests on another.
     */
    private static volatile OkHttpClient proxied;

    public static HttpClient instance() {
        return instance;
    }

    public void reset() {
        setProxy(null);
    }

    public static void setProxy(String proxy) {
        // A null or empty address clears the proxy instead of failing.
        if (TextUtils.isEmpty(proxy)) {
            proxied = null;
            return;
        }
        URI uri = URI.create(proxy.contains("://") ? proxy : "socks://" + proxy);
        // Any scheme that starts with socks, such as socks5, means SOCKS; every other scheme,
        // https included, means an HTTP proxy.
        Proxy.Type type = uri.getScheme().startsWith("socks") ? Proxy.Type.SOCKS : Proxy.Type.HTTP;
        // A missing port makes getPort return -1 and an unparsable host makes getHost return null;
        // InetSocketAddress then throws IllegalArgumentException, as URI.create does on bad
        // syntax. On any such failure proxied keeps its previous client. The host name is resolved
        // here, when the address is built.
        proxied = direct.newBuilder().proxy(new Proxy(type, new InetSocketAddress(uri.getHost(), uri.getPort()))).build();
    }

    public static void configureFor(String proxy) {
        setProxy(proxy);
    }

    // Star hands its proxy address over as its base url
    public static void setBaseUrl(String proxy) {
        setProxy(proxy);
    }

    public static OkHttpClient client(boolean useProxy) {
        // Reads the volatile field once, so the null check and the returned client see the same
        // value even if setProxy runs in between.
        OkHttpClient client = proxied;
        return useProxy && client != null ? client : direct;
    }

    public static OkHttpClient client() {
        return client(false);
    }

    public static OkHttpClient getClient(boolean useProxy) {
        return client(useProxy);
    }

    public static OkHttpClient createClient(boolean useProxy) {
        return client(useProxy);
    }

    public static OkHttpClient defaultClient() {
        return client(false);
    }

    /**
     * A builder taken from the direct client, so whatever is built from it shares the pool and has
     * no proxy.
     */
    public static OkHttpClient.Builder newBuilder() {
        return client(false).newBuilder();
    }

    /**
     * GET with query parameters; a failed request gives an empty result.
     */
    public static HttpResult get(OkHttpClient client, String url, Map<String, String> params, Map<String, String> headers) {
        try {
            // A url HttpUrl.get cannot parse throws IllegalArgumentException, which is caught
            // below, so a bad url also gives the empty result. Parameters are encoded and appended
            // in the map's iteration order; null params adds none.
            HttpUrl.Builder target = HttpUrl.get(url).newBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    target.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            // The status is not checked, so a 404 still comes back with its code and body.
            return call(client, builder(target.build().toString(), headers).build());
        } catch (Exception e) {
            e.printStackTrace();
            return new HttpResult();
        }
    }

    public static HttpResult get(boolean useProxy, String url, Map<String, String> params, Map<String, String> headers) {
        return get(client(useProxy), url, params, headers);
    }

    /**
     * Runs the request with no query parameters and returns only the body text.
     */
    public static String get(OkHttpClient client, String url, Map<String, String> headers) {
        return get(client, url, null, headers).getBody();
    }

    public static String fetch(OkHttpClient client, String url, Map<String, String> headers) {
        return get(client, url, headers);
    }

    public static String execute(OkHttpClient client, String url, Map<String, String> headers) {
        return get(client, url, headers);
    }

    public static String fetchString(OkHttpClient client, String url, String tag, Map<String, String> headers) {
        return get(client, url, headers);
    }

    /**
     * Picks the proxied or the direct client and returns only the body; fetch, substitute and
     * expandUrl below are the same call under other names.
     */
    public static String get(String url, Map<String, String> headers, boolean useProxy) {
        return get(client(useProxy), url, headers);
    }

    public static String fetch(String url, Map<String, String> headers, boolean useProxy) {
        return get(url, headers, useProxy);
    }

    public static String substitute(String url, Map<String, String> headers, boolean useProxy) {
        return get(url, headers, useProxy);
    }

    public static String expandUrl(String url, Map<String, String> headers, boolean useProxy) {
        return get(url, headers, useProxy);
    }

    public static String applyHeaders(String url, Map<String, String> headers) {
        return get(url, headers, false);
    }

    /**
     * A direct GET with no headers; fetch, normalizeUrl and normalizeToken only forward to it.
     */
    public static String getString(String url) {
        return get(url, null, false);
    }

    public static String fetch(String url) {
        return getString(url);
    }

    public static String normalizeUrl(String url) {
        return getString(url);
    }

    public static String normalizeToken(String url) {
        return getString(url);
    }

    /**
     * GET through the proxy set, the response left open for its body.
     */
    @SneakyThrows
    public static Response getResponse(String url, Map<String, String> headers) {
        // Failures are not swallowed here, unlike the other GET helpers: SneakyThrows rethrows an
        // IOException unchecked. The caller owns the open Response and must close it so its
        // connection is released.
        return client(true).newCall(builder(url, headers).build()).execute();
    }

    public static Response get(String url, Map<String, String> headers) {
        return getResponse(url, headers);
    }

    public static Response request(String url, Map<String, String> headers) {
        return getResponse(url, headers);
    }

    public static Response execute(String url, Map<String, String> headers) {
        return getResponse(url, headers);
    }

    /**
     * The key match ignores case, so "Location" and "location" both count. The first value wins,
     * and "" is returned when the header is absent or has no values.
     */
    public static String redirectLocation(Map<String, List<String>> headers) {
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if ("location".equalsIgnoreCase(entry.getKey()) && !entry.getValue().isEmpty()) return entry.getValue().get(0);
        }
        return "";
    }

    /**
     * The address a url redirects to, or "" when it does not.
     */
    public static String getLocation(String url, Map<String, String> headers) {
        // Goes out on the no-redirect client and never through the proxy. Only headers are read,
        // so try-with-resources closes the response; any failure is printed and gives "".
        try (Response response = unredirected.newCall(builder(url, headers).build()).execute()) {
            return redirectLocation(response.headers().toMultimap());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String redirect(String url, Map<String, String> headers) {
        return getLocation(url, headers);
    }

    public static String fetch(String url, Map<String, String> headers) {
        return getLocation(url, headers);
    }

    /**
     * POST of a JSON text; a failed request gives an empty result.
     */
    public static HttpResult postJson(OkHttpClient client, String url, String json, Map<String, String> headers) {
        try {
            // The json text is sent unchanged as UTF-8 JSON and is not checked for validity.
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            return call(client, builder(url, headers).post(body).build());
        } catch (Exception e) {
            e.printStackTrace();
            return new HttpResult();
        }
    }

    public static HttpResult post(OkHttpClient client, String url, String json, Map<String, String> headers) {
        return postJson(client, url, json, headers);
    }

    public static HttpResult post(boolean useProxy, String url, String json, Map<String, String> headers) {
        return postJson(client(useProxy), url, json, headers);
    }

    public static HttpResult request(boolean useProxy, String url, String json, Map<String, String> headers) {
        return post(useProxy, url, json, headers);
    }

    public static HttpResult send(String url, String json, Map<String, String> headers) {
        return postJson(defaultClient(), url, json, headers);
    }

    public static HttpResult sendWithClient(OkHttpClient client, String url, String json, Map<String, String> headers) {
        return postJson(client, url, json, headers);
    }

    public static HttpResult requestWithClient(OkHttpClient client, String url, String json, Map<String, String> headers) {
        return postJson(client, url, json, headers);
    }

    /**
     * POST of a form.
     */
    public static HttpResult post(boolean useProxy, String url, Map<String, String> form, Map<String, String> headers) {
        try {
            FormBody.Builder body = new FormBody.Builder();
            // A null form throws NullPointerException here, and the catch turns it into an empty
            // result, as it does with any network failure.
            for (Map.Entry<String, String> entry : form.entrySet()) {
                body.add(entry.getKey(), entry.getValue());
            }
            return call(client(useProxy), builder(url, headers).post(body.build()).build());
        } catch (Exception e) {
            e.printStackTrace();
            return new HttpResult();
        }
    }

    private static Request.Builder builder(String url, Map<String, String> headers) {
        // Request.Builder.url throws IllegalArgumentException for a url it cannot parse as http or
        // https; callers with a catch turn that into their failure result.
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // header replaces rather than adds, so each name is sent once with the map's
                // value; null headers adds none.
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        return builder;
    }

    private static HttpResult call(OkHttpClient client, Request request) throws Exception {
        try (Response response = client.newCall(request).execute()) {
            // The whole body is read into memory before try-with-resources closes the response, so
            // the result stays usable after the connection is released.
            return new HttpResult(response.code(), response.body().string(), response.headers().toMultimap());
        }
    }
}
