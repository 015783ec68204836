/*
 * Routes requests from the local proxy server to the drive and helper singletons. proxy reads the
 * site and type parameters and tests each known site in turn. Within the matching site it compares
 * type against that handler's hidden names, and the first match returns its answer array. An
 * unknown site, or a type that its site's branch does not name, returns null.
 */
package com.github.ralmelia.spider;

import com.github.ralmelia.parser.merge.search.SubtitleResolver;
import com.github.ralmelia.parser.merge.session.DialogHolder;
import com.github.ralmelia.parser.merge.session.SearchEngine;
import com.github.ralmelia.parser.merge.session.SessionManager;
import com.github.ralmelia.parser.merge.session.SessionSpider;
import com.github.ralmelia.parser.merge.session.SourceParser;
import com.github.ralmelia.spider.merge.TextCodec;

import java.util.Map;

public class Proxy {
    // the name of the site parameter that proxy routes on
    public static final String SITE = TextCodec.decode("");

    // the address of the local proxy server that Init started
    public static String getUrl() {
        // The URL points at loopback, so it serves players on this device. The port comes from the
        // running server, so Init.init must already have started it.
        return "http://127.0.0.1:" + Init.server.getListeningPort();
    }

    public static String getReflectionUrl() {
        // Returns the same address as getUrl.
        return getUrl();
    }

    /**
     * Answers a local proxy request with the {status, mime type, stream} of the handler it names: the site
     * parameter names the drive client (by its key where it has one), the type parameter its handler.
     */
    public static Object[] proxy(Map<String, String> params) {
        // The site is compared with a constant held by each handler (apiPrefix, localPrefix,
        // siteKey) or with a hidden name. The order of the else-if chain therefore decides which
        // handler wins if two of those values were ever equal.
        String site = params.get(SITE);
        String type = params.get(TextCodec.decode(""));
        if (SessionSpider.apiPrefix.equals(site)) {
            SessionSpider spider = SessionSpider.getInstance();
            // Inside a branch the checks run top to bottom, and the first type that matches
            // returns; the checks after it are never tested.
            if (TextCodec.decode("").equals(type)) return spider.getLoadingResponse();
            if (TextCodec.decode("").equals(type)) return spider.handleLoading(params);
            if (TextCodec.decode("").equals(type)) return spider.handleStreamRequest(params);
        } else if (SessionManager.localPrefix.equals(site)) {
            SessionManager manager = SessionManager.getInstance();
            if (TextCodec.decode("").equals(type)) return manager.serveConfig();
            if (TextCodec.decode("").equals(type)) return manager.serveLoading(params);
            if (TextCodec.decode("").equals(type)) return manager.serveData(params);
        } else if (SourceParser.siteKey.equals(site)) {
            SourceParser parser = SourceParser.getInstance();
            if (TextCodec.decode("").equals(type)) return parser.handleFallbackRequest(params);
            if (TextCodec.decode("").equals(type)) return parser.handleDetailRequest(params);
        } else if (TextCodec.decode("").equals(site)) {
            DialogHolder holder = DialogHolder.getInstance();
            if (TextCodec.decode("").equals(type)) return holder.buildResponse();
            if (TextCodec.decode("").equals(type)) return holder.serveRequest(params);
            if (TextCodec.decode("").equals(type)) return holder.serveCached(params);
            if (TextCodec.decode("").equals(type)) return holder.serveRendered(params);
            if (TextCodec.decode("").equals(type)) return holder.serveStoredContent(params);
            if (TextCodec.decode("").equals(type)) return holder.serveWaiting(params);
            if (TextCodec.decode("").equals(type)) return holder.prefetch(params);
            if (TextCodec.decode("").equals(type)) return holder.serveProxy(params);
        } else if (TextCodec.decode("").equals(site)) {
            // This site has only one handler, so type is not consulted.
            return SearchEngine.getInstance().fetchPlayInfo(params);
        } else if (TextCodec.decode("").equals(site)) {
            // The subtitle resolver receives every parameter and reads them itself; type is not
            // checked here.
            return SubtitleResolver.handleRequest(params);
        }
        // Also reached when a site matched but none of its types did, because those branches do
        // not return on their own.
        return null;
    }
}
