package com.github.ralmelia.parser.merge.session;

import android.content.DialogInterface;

final class CancelListener2 implements DialogInterface.OnCancelListener {
    final DialogHolder holder;

    CancelListener2(DialogHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        DialogHolder.cancelAll(this.holder);
    }
}
