package com.github.ralmelia.parser.merge.session;

import android.content.DialogInterface;

final class NeutralClickListener implements DialogInterface.OnClickListener {
    final DialogHolder holder;

    NeutralClickListener(DialogHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DialogHolder.reload(this.holder);
    }
}
