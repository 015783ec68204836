/*
 * Sends the confirmed EditText to its owner's submit method. The owner is cast to the type the
 * action code names.
 */
package com.github.ralmelia.parser.merge.session;

import android.content.DialogInterface;
import android.widget.EditText;

// OK of a cookie input dialog.
final class InputClickListener implements DialogInterface.OnClickListener {
    final Object owner;
    final EditText text;
    final int action;

    InputClickListener(Object owner, EditText text, int action) {
        this.owner = owner;
        this.text = text;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0:
                SessionManager.submitInputImpl((SessionManager) this.owner, this.text);
                break;
            // Any code but 0 casts owner to SessionSpider, so a SessionManager owner with such a
            // code fails with ClassCastException.
            default:
                SessionSpider.onInputConfirmed((SessionSpider) this.owner, this.text);
        }
    }
}
