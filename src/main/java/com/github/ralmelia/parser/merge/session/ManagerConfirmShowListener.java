/*
 * When the confirmation opens, starts a ManagerConfirmCountdown on its positive button and hands
 * it the button's current label to rebuild on each tick.
 */
package com.github.ralmelia.parser.merge.session;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

// On show, counts the OK button down; SessionManager's confirmation.
final class ManagerConfirmShowListener implements DialogInterface.OnShowListener {
    final SessionManager owner;
    final String message;

    ManagerConfirmShowListener(SessionManager owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        Button button = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        // The shown dialog must be an AlertDialog for the cast. The timer goes into the static
        // DialogHolder.timer, shared by all confirmation kinds, so only the latest one is kept.
        DialogHolder.timer = new ManagerConfirmCountdown(this, button, button.getText()).start();
    }
}
