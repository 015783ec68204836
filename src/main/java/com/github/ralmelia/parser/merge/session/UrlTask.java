/*
 * Acts on a SessionSpider's URL by action code. Codes 0 and 2 hand off to two dismiss methods on
 * SessionSpider. Every other code, 1 included, rewrites the URL when needed and passes it to
 * setCookie with true.
 */
package com.github.ralmelia.parser.merge.session;

import com.github.ralmelia.parser.merge.tls.HttpClient;
import com.github.ralmelia.parser.merge.util.ByteStrings;

public final class UrlTask implements Runnable {
    public final int action;
    public final SessionSpider owner;
    public final String url;

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                SessionSpider.dismissAndDispatchDelayed(this.owner, this.url);
                break;
            case 2:
                SessionSpider.dismissAndRunOnUi(this.owner, this.url);
                break;
            default: {
                SessionSpider spider = this.owner;
                String url = this.url;
                // There are three outcomes. A URL with the decoded prefix is only normalized. A
                // URL without the prefix that contains the decoded marker is rebuilt with
                // SessionSpider.apiPrefix appended and then normalized. Any other URL reaches
                // setCookie unchanged. A null url throws NullPointerException here.
                if (!url.startsWith(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                    if (url.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                        StringBuilder builder = new StringBuilder();
                        TextAppender.appendDecoded(new byte[]{}, new byte[]{}, builder, url);
                        StringBuilder prefixed = builder.append(ByteStrings.decode(new byte[]{}, new byte[]{})).append(SessionSpider.apiPrefix);
                        // Decoder.build turns the prefixed builder into the new URL string before
                        // it is normalized.
                        url = Decoder.build(new byte[]{}, new byte[]{}, prefixed);
                        url = HttpClient.normalizeUrl(url);
                    }
                } else {
                    url = HttpClient.normalizeUrl(url);
                }
                spider.setCookie(url, true);
            }
        }
    }

    public UrlTask(SessionSpider owner, String url, int action) {
        this.action = action;
        this.owner = owner;
        this.url = url;
    }
}
