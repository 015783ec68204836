package com.github.ralmelia.parser.merge.session;

import android.content.DialogInterface;
import android.widget.EditText;

final class PositiveClickListener implements DialogInterface.OnClickListener {
    final DialogHolder holder;
    final EditText input;

    PositiveClickListener(DialogHolder holder, EditText input) {
        this.holder = holder;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DialogHolder.onSearchSubmit(this.holder, this.input);
    }
}
