/*
 * Runs one of three jobs chosen by an action code. Code 0 passes text to DialogHolder.handleInput,
 * code 1 queues a retry of a query on a SessionManager, and any other code shows a confirmation
 * dialog for a SourceParser. The dialog message joins SourceParser.siteName with the given
 * message. It replaces the shared DialogHolder.dialog after cancelling any pending
 * DialogHolder.timer, and its buttons carry listener code 2.
 */
package com.github.ralmelia.parser.merge.session;

import android.app.AlertDialog;
import android.os.CountDownTimer;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.ralmelia.parser.merge.util.ByteStrings;
import com.github.ralmelia.spider.Init;

public final class TitleDialogTask implements Runnable {
    public final int action;
    public final Object target;
    public final String text;

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                DialogHolder dialogHolder = (DialogHolder) this.target;
                String text = this.text;
                DialogHolder.handleInput(dialogHolder, text);
                break;
            }
            case 1: {
                SessionManager manager = (SessionManager) this.target;
                String query = this.text;
                SessionManager.queueRetryImpl(manager, query);
                break;
            }
            default: {
                // Every code other than 0 and 1 expects a SourceParser target.
                SourceParser parser = (SourceParser) this.target;
                String message = this.text;
                try {
                    // The message fills the width at content height, with a margin of
                    // ByteStrings.dp(16) on each side.
                    ViewGroup.MarginLayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -2);
                    layoutParams.setMargins(ByteStrings.dp(16), ByteStrings.dp(16), ByteStrings.dp(16), ByteStrings.dp(16));
                    FrameLayout flActions = new FrameLayout(Init.context());
                    TextView textView = new TextView(Init.context());
                    textView.setText(ByteStrings.decode(new byte[]{}, new byte[]{}) + SourceParser.siteName
                            + ByteStrings.decode(new byte[]{}, new byte[]{}) + message
                            + ByteStrings.decode(new byte[]{}, new byte[]{}));
                    flActions.addView(textView, layoutParams);
                    // Stops and clears any countdown from an earlier dialog before the shared
                    // dialog field is replaced.
                    CountDownTimer timer = DialogHolder.timer;
                    if (timer != null) {
                        timer.cancel();
                        DialogHolder.timer = null;
                    }
                    // Code 2 on both listeners identifies the SourceParser variant, and OkListener
                    // and ParserConfirmShowListener get the same parser and message.
                    DialogHolder.dialog = new AlertDialog.Builder(Init.getActivity())
                            .setTitle(ByteStrings.decode(new byte[]{}, new byte[]{}))
                            .setView(flActions)
                            .setNegativeButton(android.R.string.cancel, new CancelListener(2))
                            .setPositiveButton(android.R.string.ok, new OkListener(parser, message, 2))
                            .create();
                    DialogHolder.dialog.setOnShowListener(new ParserConfirmShowListener(parser, message));
                    DialogHolder.dialog.show();
                }
                catch (Exception e) {}
                break;
            }
        }
    }

    public TitleDialogTask(Object target, String text, int action) {
        this.action = action;
        this.target = target;
        this.text = text;
    }
}
