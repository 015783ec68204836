/*
 * Counts three seconds down on the positive button of SessionManager's confirmation. If the shared
 * DialogHolder.dialog is still open at the end, it calls SessionManager.posterResultImpl with the
 * listener's owner and message.
 */
package com.github.ralmelia.parser.merge.session;

import android.os.CountDownTimer;
import android.widget.Button;

import com.github.ralmelia.parser.merge.util.ByteStrings;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

final class ManagerConfirmCountdown extends CountDownTimer {
    final ManagerConfirmShowListener owner;
    final Button button;
    /**
     * The button label captured when the dialog opened; it is reformatted with the remaining
     * seconds on every tick.
     */
    final CharSequence message;

    ManagerConfirmCountdown(ManagerConfirmShowListener owner, Button button, CharSequence message) {
        // 3000 ms total and a 250 ms tick interval.
        super(3000L, 250L);
        this.owner = owner;
        this.button = button;
        this.message = message;
    }

    @Override
    public final void onFinish() {
        // Closing the dialog before the timer ends skips the action, because only the shared
        // dialog's showing state is checked.
        if (DialogHolder.dialog.isShowing()) {
            ManagerConfirmShowListener listener = this.owner;
            SessionManager.posterResultImpl(listener.owner, listener.message);
        }
    }

    @Override
    public final void onTick(long remaining) {
        // Seconds left are truncated and then incremented: 2750 ms shows 3, 1999 ms shows 2, 999
        // ms shows 1.
        String text = String.format(Locale.getDefault(),
                ByteStrings.decode(new byte[]{}, new byte[]{}),
                this.message,
                TimeUnit.MILLISECONDS.toSeconds(remaining) + 1L);
        this.button.setText(text);
    }
}
