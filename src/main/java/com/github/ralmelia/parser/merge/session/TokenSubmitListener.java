/*
 * Passes the captured EditText itself, not a copy of its text, to DialogHolder.submitToken on
 * click, so the field holds whatever was typed by then.
 */
package com.github.ralmelia.parser.merge.session;

import android.content.DialogInterface;
import android.widget.EditText;

final class TokenSubmitListener implements DialogInterface.OnClickListener {
    final DialogHolder holder;
    final EditText input;

    TokenSubmitListener(DialogHolder holder, EditText input) {
        this.holder = holder;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DialogHolder.submitToken(this.holder, this.input);
    }
}
