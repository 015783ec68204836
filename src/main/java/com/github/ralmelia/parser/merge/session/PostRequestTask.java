/*
 * Posts to a URL derived from Proxy.getUrl(), with one decoded substring replaced, and sends two
 * headers whose second value is the stored url. Both branches build the identical request, so the
 * action code does not change what is sent.
 */
package com.github.ralmelia.parser.merge.session;

import com.github.ralmelia.parser.merge.tls.HttpClient;
import com.github.ralmelia.parser.merge.util.ByteStrings;
import com.github.ralmelia.spider.Proxy;

import java.util.HashMap;

public final class PostRequestTask implements Runnable {
    public final int action;
    public final String url;

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The first header pairs two decoded strings, and the second maps a decoded key to
                // the stored url. A HashMap accepts a null url value here.
                headers.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
                headers.put(ByteStrings.decode(new byte[]{}, new byte[]{}), this.url);
                HttpClient.post(false, Proxy.getUrl().replace(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{})), headers, null);
                break;
            }
            // Reached for every code except 0, and repeats the code-0 request step for step.
            default: {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
                headers.put(ByteStrings.decode(new byte[]{}, new byte[]{}), this.url);
                HttpClient.post(false, Proxy.getUrl().replace(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{})), headers, null);
            }
        }
    }

    public PostRequestTask(String url, int action) {
        this.action = action;
        this.url = url;
    }
}
