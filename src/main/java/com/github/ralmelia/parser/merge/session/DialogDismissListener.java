/*
 * Calls LoginDialog.closeDialog for the captured login on every dismiss, whether it comes from a
 * button, a cancel or code.
 */
package com.github.ralmelia.parser.merge.session;

import android.content.DialogInterface;

// Dismiss of LoginDialog's image dialog.
final class DialogDismissListener implements DialogInterface.OnDismissListener {
    final LoginDialog login;

    DialogDismissListener(LoginDialog login) {
        this.login = login;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        LoginDialog.closeDialog(this.login);
    }
}
