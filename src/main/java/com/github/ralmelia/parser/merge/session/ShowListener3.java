package com.github.ralmelia.parser.merge.session;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

// On show, counts the OK button down; SourceParser's confirmation (dialog is the text it confirms).
final class ShowListener3 implements DialogInterface.OnShowListener {
    final SourceParser parser;
    final String dialog;

    ShowListener3(SourceParser parser, String dialog) {
        this.parser = parser;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface shown) {
        Button button = ((AlertDialog) shown).getButton(DialogInterface.BUTTON_POSITIVE);
        DialogHolder.timer = new ButtonCountdownTimerCopy(this, button, button.getText()).start();
    }
}
