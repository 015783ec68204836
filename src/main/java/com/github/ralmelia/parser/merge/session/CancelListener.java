/*
 * Carries an action code and handles the click with an empty body, so the dialog closes only
 * through AlertDialog's own button handling.
 */
package com.github.ralmelia.parser.merge.session;

import android.content.DialogInterface;

// Cancel of a confirmation: the dialog closes itself, and its countdown then posts nothing.
final class CancelListener implements DialogInterface.OnClickListener {
    final int action;

    CancelListener(int action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
