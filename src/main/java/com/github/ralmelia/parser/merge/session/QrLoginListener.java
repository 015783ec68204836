/*
 * Starts DialogHolder's QR login for the captured holder, whichever button fired the click.
 */
package com.github.ralmelia.parser.merge.session;

import android.content.DialogInterface;

final class QrLoginListener implements DialogInterface.OnClickListener {
    final DialogHolder holder;

    QrLoginListener(DialogHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DialogHolder.startQrLogin(this.holder);
    }
}
