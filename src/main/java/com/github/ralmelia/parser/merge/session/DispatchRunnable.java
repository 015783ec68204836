/*
 * A Runnable whose kind chooses one of three deferred actions on two untyped arguments. Kind 0
 * starts dialog polling with an ApiResult. Kind 1 rewrites a URL string and passes it to
 * SessionManager.setCookie. Every other kind passes a BiliPayload to Bili.handlePayload. Arguments
 * are cast only inside run, so a kind that doesn't match the argument types fails with
 * ClassCastException when run executes, not at construction.
 */
package com.github.ralmelia.parser.merge.session;

import com.github.ralmelia.parser.merge.bili.BiliPayload;
import com.github.ralmelia.parser.merge.model.ApiResult;
import com.github.ralmelia.parser.merge.util.ByteStrings;
import com.github.ralmelia.parser.merge.util.StringTransforms;
import com.github.ralmelia.spider.Bili;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                DialogHolder.startPolling((DialogHolder) first, (ApiResult) second);
                break;
            case 1: {
                SessionManager manager = (SessionManager) first;
                String url = (String) second;
                // URLs starting with the decoded prefix are only converted. Other URLs are rebuilt
                // only when they also hold the marker, and otherwise reach setCookie unchanged.
                if (!url.startsWith(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                    // Rebuild the URL with the session suffix when it carries the marker
                    if (url.contains(ByteStrings.decode(new byte[]{}, new byte[]{}))) {
                        StringBuilder builder = new StringBuilder();
                        UrlTextAppender.append(new byte[]{}, new byte[]{}, builder, url);
                        StringBuilder withSuffix = builder.append(ByteStrings.decode(new byte[]{}, new byte[]{})).append(SessionManager.localPrefix);
                        url = UrlTextBuilder.build(new byte[]{}, new byte[]{}, withSuffix);
                        url = StringTransforms.convert(url);
                    }
                } else {
                    url = StringTransforms.convert(url);
                }
                // setCookie receives the converted, rebuilt or untouched url, always with true.
                manager.setCookie(url, true);
                break;
            }
            default:
                Bili.handlePayload((Bili) first, (BiliPayload) second);
        }
    }

    /**
     * The parameter order (first, second, kind) differs from the field order, so callers pass kind
     * last.
     */
    public DispatchRunnable(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }
}
