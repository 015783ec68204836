/*
 * Passes the confirmation's url to SessionSpider.dismissAndDispatch for the captured spider. The
 * clicked button's id is not read, so it acts the same on whatever button it is set.
 */
package com.github.ralmelia.parser.merge.session;

import android.content.DialogInterface;

// OK of SessionSpider's confirmation.
final class ConfirmOk implements DialogInterface.OnClickListener {
    final SessionSpider spider;
    final String url;

    ConfirmOk(SessionSpider spider, String url) {
        this.spider = spider;
        this.url = url;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SessionSpider.dismissAndDispatch(this.spider, this.url);
    }
}
