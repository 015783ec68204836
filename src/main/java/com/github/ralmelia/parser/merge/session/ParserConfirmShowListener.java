/*
 * When the confirmation opens, starts a ParserConfirmCountdown on its positive button and passes
 * the button's current label for the tick text.
 */
package com.github.ralmelia.parser.merge.session;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

// On show, counts the OK button down; SourceParser's confirmation.
final class ParserConfirmShowListener implements DialogInterface.OnShowListener {
    final SourceParser parser;
    final String message;

    ParserConfirmShowListener(SourceParser parser, String message) {
        this.parser = parser;
        this.message = message;
    }

    @Override
    public final void onShow(DialogInterface shown) {
        Button button = ((AlertDialog) shown).getButton(DialogInterface.BUTTON_POSITIVE);
        // Needs an AlertDialog for the cast. Storing the timer in the static DialogHolder.timer
        // replaces any reference an earlier confirmation left there.
        DialogHolder.timer = new ParserConfirmCountdown(this, button, button.getText()).start();
    }
}
