/*
 * When the confirmation opens, starts a HolderConfirmCountdown on its positive button and passes
 * the button's current label so each tick can rebuild it.
 */
package com.github.ralmelia.parser.merge.session;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

// On show, counts the OK button down; DialogHolder's confirmation.
final class HolderConfirmShowListener implements DialogInterface.OnShowListener {
    final DialogHolder holder;
    final String message;

    HolderConfirmShowListener(DialogHolder holder, String message) {
        this.holder = holder;
        this.message = message;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        Button button = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        // The cast needs an AlertDialog. The timer is kept in the static DialogHolder.timer, which
        // every confirmation kind writes, so only the most recently started one is held there.
        DialogHolder.timer = new HolderConfirmCountdown(this, button, button.getText()).start();
    }
}
