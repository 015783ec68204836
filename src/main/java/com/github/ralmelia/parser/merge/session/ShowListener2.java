package com.github.ralmelia.parser.merge.session;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

// On show, counts the OK button down; SessionSpider's confirmation (dialog is the text it confirms).
final class ShowListener2 implements DialogInterface.OnShowListener {
    final SessionSpider spider;
    final String dialog;

    ShowListener2(SessionSpider spider, String dialog) {
        this.spider = spider;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface shown) {
        Button button = ((AlertDialog) shown).getButton(DialogInterface.BUTTON_POSITIVE);
        DialogHolder.timer = new ButtonCountdownTimer(this, button, button.getText()).start();
    }
}
