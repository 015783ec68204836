/*
 * Shows a result for a SessionManager in one of two ways. Code 0 uses the manager's delayed
 * display method. Any other code builds a confirmation dialog whose message wraps
 * SessionManager.appTitle and the notice text. That dialog is stored in the shared
 * DialogHolder.dialog field, its buttons use listener code 1, and ManagerConfirmShowListener
 * receives the same manager and text. Because this branch creates views, run() belongs on the UI
 * thread.
 */
package com.github.ralmelia.parser.merge.session;

import android.app.AlertDialog;
import android.os.CountDownTimer;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.ralmelia.parser.merge.util.ByteStrings;
import com.github.ralmelia.spider.Init;

public final class DialogShowTask implements Runnable {
    public final int action;
    public final SessionManager owner;
    public final String message;

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                SessionManager.displayResultDelayedImpl(this.owner, this.message);
                break;
            }
            default: {
                SessionManager manager = this.owner;
                String noticeText = this.message;
                try {
                    // The message fills the width at content height, with a margin of
                    // ByteStrings.dp(16) on each side.
                    ViewGroup.MarginLayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -2);
                    layoutParams.setMargins(ByteStrings.dp(16), ByteStrings.dp(16), ByteStrings.dp(16), ByteStrings.dp(16));
                    FrameLayout customLayout = new FrameLayout(Init.context());
                    TextView customMessage = new TextView(Init.context());
                    customMessage.setText(ByteStrings.decode(new byte[]{}, new byte[]{}) + SessionManager.appTitle
                            + ByteStrings.decode(new byte[]{}, new byte[]{}) + noticeText
                            + ByteStrings.decode(new byte[]{}, new byte[]{}));
                    customLayout.addView(customMessage, layoutParams);
                    // Any pending DialogHolder countdown is stopped and cleared before the shared
                    // dialog is replaced, so an older timer cannot keep running alongside the new
                    // dialog.
                    CountDownTimer timer = DialogHolder.timer;
                    if (timer != null) {
                        timer.cancel();
                        DialogHolder.timer = null;
                    }
                    // Code 1 on both buttons ties clicks back to the SessionManager variant, and
                    // OkListener also receives the manager and the text.
                    DialogHolder.dialog = new AlertDialog.Builder(Init.getActivity())
                            .setTitle(ByteStrings.decode(new byte[]{}, new byte[]{}))
                            .setView(customLayout)
                            .setNegativeButton(android.R.string.cancel, new CancelListener(1))
                            .setPositiveButton(android.R.string.ok, new OkListener(manager, noticeText, 1))
                            .create();
                    DialogHolder.dialog.setOnShowListener(new ManagerConfirmShowListener(manager, noticeText));
                    DialogHolder.dialog.show();
                }
                catch (Exception e) {}
                break;
            }
        }
    }

    public DialogShowTask(SessionManager owner, String message, int action) {
        this.action = action;
        this.owner = owner;
        this.message = message;
    }
}
