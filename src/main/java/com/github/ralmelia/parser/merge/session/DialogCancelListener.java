/*
 * Calls LoginDialog.cancelDialog for the captured login. Android follows a cancel with a dismiss,
 * so if DialogDismissListener is set on the same dialog, closeDialog runs right after.
 */
package com.github.ralmelia.parser.merge.session;

import android.content.DialogInterface;

// Cancel of LoginDialog's image dialog.
final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final LoginDialog login;

    DialogCancelListener(LoginDialog login) {
        this.login = login;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        LoginDialog.cancelDialog(this.login);
    }
}
