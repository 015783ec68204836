/*
 * Calls DialogHolder.cancelAll on a cancel. Unlike a dismiss listener, it does not run when a
 * button or code dismisses the dialog.
 */
package com.github.ralmelia.parser.merge.session;

import android.content.DialogInterface;

final class PollingCancelListener implements DialogInterface.OnCancelListener {
    final DialogHolder holder;

    PollingCancelListener(DialogHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        DialogHolder.cancelAll(this.holder);
    }
}
