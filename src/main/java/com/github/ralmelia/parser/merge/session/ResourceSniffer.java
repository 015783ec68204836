/*
 * A WebView client that checks each resource URL the page loads. On the first URL containing a
 * decoded marker, it stores that URL in the map given to the constructor, under a decoded key, and
 * destroys the WebView.
 */
package com.github.ralmelia.parser.merge.session;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.github.ralmelia.parser.merge.util.ByteStrings;

import java.util.HashMap;

    final class ResourceSniffer extends WebViewClient {
        final HashMap headers;

        @Override
        public final void onLoadResource(WebView webView, String resourceUrl) {
            StringBuilder builder = new StringBuilder();
            TextAppender.append(new byte[]{}, new byte[]{}, builder, resourceUrl);
            String marker = ByteStrings.decode(new byte[]{}, new byte[]{});
            // Store the matching resource URL and stop the page
            if (resourceUrl.contains(marker)) {
                String key = ByteStrings.decode(new byte[]{}, new byte[]{});
                headers.put(key, resourceUrl);
                // Destroying the WebView stops further loading, so later resources cannot
                // overwrite the stored entry. The caller sees the entry because the map is its own
                // object.
                webView.destroy();
            }
        }

        ResourceSniffer(HashMap map) {
            super();
            this.headers = map;
        }
    }
