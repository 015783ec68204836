/*
 * Calls DialogHolder.cancelSession for the holder on every dismiss of the dialog it is attached
 * to, whatever its action code is.
 */
package com.github.ralmelia.parser.merge.session;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnDismissListener {
    final int action;
    final DialogHolder holder;

    DismissListener(int action, DialogHolder holder) {
        this.action = action;
        this.holder = holder;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        DialogHolder.cancelSession(this.holder);
    }
}
