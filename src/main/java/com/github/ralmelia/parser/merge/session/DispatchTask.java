/*
 * Dispatches one background job by action code from a single stored value. Code 0 refreshes a
 * SearchEngine, code 1 posts a URL through HttpClient, code 2 reloads a Config, and any other code
 * runs a SegmentDownloader worker. The value's type must match the code, or the cast in run()
 * throws ClassCastException.
 */
package com.github.ralmelia.parser.merge.session;

import com.github.ralmelia.parser.merge.download.SegmentDownloader;
import com.github.ralmelia.parser.merge.tls.HttpClient;
import com.github.ralmelia.parser.merge.util.ByteStrings;
import com.github.ralmelia.spider.Config;
import com.github.ralmelia.spider.Proxy;

import java.util.HashMap;

public final class DispatchTask implements Runnable {
    public final int action;
    public final Object value;

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                SearchEngine engine = (SearchEngine) this.value;
                SearchEngine.refreshNow(engine);
                break;
            }
            case 1: {
                String url = (String) this.value;
                // Builds the same request as DebugRunTask code 0: the URL rides in the second
                // header, and the request goes to Proxy.getUrl() with one decoded substring
                // replaced.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{}));
                headers.put(ByteStrings.decode(new byte[]{}, new byte[]{}), url);
                HttpClient.post(false, Proxy.getUrl().replace(ByteStrings.decode(new byte[]{}, new byte[]{}), ByteStrings.decode(new byte[]{}, new byte[]{})), headers, null);
                break;
            }
            case 2: {
                Config config = (Config) this.value;
                Config.reload(config);
                break;
            }
            default: {
                // Every code other than 0, 1 and 2 reaches this branch, negatives included.
                SegmentDownloader downloader = (SegmentDownloader) this.value;
                SegmentDownloader.runWorker(downloader);
            }
        }
    }

    public DispatchTask(int action, Object value) {
        this.action = action;
        this.value = value;
    }
}
