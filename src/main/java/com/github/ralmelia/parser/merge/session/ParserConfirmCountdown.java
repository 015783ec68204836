/*
 * Counts three seconds down on the positive button of SourceParser's confirmation. When the time
 * ends while DialogHolder.dialog is still showing, it calls SourceParser.closeAndNotify with the
 * listener's parser and message.
 */
package com.github.ralmelia.parser.merge.session;

import android.os.CountDownTimer;
import android.widget.Button;

import com.github.ralmelia.parser.merge.util.ByteStrings;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

final class ParserConfirmCountdown extends CountDownTimer {
    /**
     * The button's original label, not the confirmation message; it is the text each tick formats.
     */
    final CharSequence text;
    final Button button;
    final ParserConfirmShowListener owner;

    @Override
    public final void onFinish() {
        // A dialog closed early by Cancel or back fails this check, so nothing is notified.
        if (DialogHolder.dialog.isShowing()) {
            ParserConfirmShowListener listener = this.owner;
            SourceParser.closeAndNotify(listener.parser, listener.message);
        }
    }

    @Override
    public final void onTick(long remaining) {
        // Rounds up: toSeconds truncates 2750 ms to 2, and the added one shows 3. The last tick
        // near 999 ms shows 1.
        String pattern = ByteStrings.decode(new byte[]{}, new byte[]{});
        long seconds = TimeUnit.MILLISECONDS.toSeconds(remaining) + 1;
        String label = String.format(Locale.getDefault(), pattern, text, seconds);
        button.setText(label);
    }

    ParserConfirmCountdown(ParserConfirmShowListener listener, Button button, CharSequence text) {
        super(3000L, 250L);
        this.owner = listener;
        this.button = button;
        this.text = text;
    }
}
