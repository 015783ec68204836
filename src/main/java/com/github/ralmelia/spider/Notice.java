/*
 * Shows the ext text in an alert dialog. init stores the text in msg and posts a DebugRunTask to
 * the main thread. show builds the dialog on Init's current activity with a single OK button that
 * only closes it.
 */
package com.github.ralmelia.spider;

import android.app.AlertDialog;
import android.content.Context;

import com.github.ralmelia.crawler.Spider;
import com.github.ralmelia.parser.merge.session.DebugRunTask;

public class Notice extends Spider {
    String msg;

    @Override
    public void init(Context context, String extend) {
        msg = extend;
        Init.run(new DebugRunTask(3, this));
    }

    public static void show(Notice notice) {
        new AlertDialog.Builder(Init.getActivity())
                .setMessage(notice.msg)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
