/*
 * One class serves both buttons and picks its handler from the action code fixed at construction.
 * The type of value must match that code.
 */
package com.github.ralmelia.parser.merge.session;

import android.content.DialogInterface;
import android.widget.EditText;

// Buttons of LoginDialog's captcha dialog: OK opens the edited url, the neutral one shows it as a code image.
final class InputActionListener implements DialogInterface.OnClickListener {
    final LoginDialog login;
    final Object value;
    final int action;

    InputActionListener(LoginDialog login, Object value, int action) {
        this.login = login;
        this.value = value;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0:
                LoginDialog.openUrl(this.login, (EditText) this.value);
                break;
            // Any code but 0 casts value to String, so an EditText stored with such a code fails
            // with ClassCastException on click.
            default:
                LoginDialog.showImageDialog(this.login, (String) this.value);
        }
    }
}
