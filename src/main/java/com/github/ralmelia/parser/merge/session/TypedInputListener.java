/*
 * Keeps the type string beside the EditText and passes both to LoginDialog.submitInput on click.
 * The field is passed live, so it holds what was typed at that moment.
 */
package com.github.ralmelia.parser.merge.session;

import android.content.DialogInterface;
import android.widget.EditText;

// OK of LoginDialog's titled input.
final class TypedInputListener implements DialogInterface.OnClickListener {
    final LoginDialog login;
    final String type;
    final EditText text;

    TypedInputListener(LoginDialog login, String type, EditText text) {
        this.login = login;
        this.type = type;
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        LoginDialog.submitInput(this.login, this.type, this.text);
    }
}
