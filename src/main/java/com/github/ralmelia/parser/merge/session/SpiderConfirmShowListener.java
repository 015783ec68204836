/*
 * When the confirmation opens, starts a SpiderConfirmCountdown on its positive button and passes
 * the button's current label for the tick text.
 */
package com.github.ralmelia.parser.merge.session;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

// On show, counts the OK button down; SessionSpider's confirmation.
final class SpiderConfirmShowListener implements DialogInterface.OnShowListener {
    final SessionSpider spider;
    final String message;

    SpiderConfirmShowListener(SessionSpider spider, String message) {
        this.spider = spider;
        this.message = message;
    }

    @Override
    public final void onShow(DialogInterface shown) {
        Button button = ((AlertDialog) shown).getButton(DialogInterface.BUTTON_POSITIVE);
        // The cast requires an AlertDialog. The timer lands in the static DialogHolder.timer,
        // which the other confirmation kinds also overwrite.
        DialogHolder.timer = new SpiderConfirmCountdown(this, button, button.getText()).start();
    }
}
