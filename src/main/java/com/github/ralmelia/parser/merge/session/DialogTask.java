/*
 * Routes a deferred job by action code. Code 0 shows a confirmation dialog for a DialogHolder,
 * code 1 opens LoginDialog's edit dialog with a CaptchaResult, and any other code applies a
 * SiteConfig to a Config. The code-0 dialog follows the same steps as the other dialog tasks: it
 * puts a padded TextView in a FrameLayout, cancels any running DialogHolder.timer, then stores the
 * new dialog in DialogHolder.dialog and shows it. That dialog uses listener code 0 and a
 * HolderConfirmShowListener that carries the holder and the text.
 */
package com.github.ralmelia.parser.merge.session;

import android.app.AlertDialog;
import android.os.CountDownTimer;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.ralmelia.parser.merge.model3.SiteConfig;
import com.github.ralmelia.parser.merge.drive.CaptchaResult;
import com.github.ralmelia.parser.merge.util.ByteStrings;
import com.github.ralmelia.spider.Config;
import com.github.ralmelia.spider.Init;

public final class DialogTask implements Runnable {
    public final int action;
    public final Object target;
    public final Object argument;

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                DialogHolder holder = (DialogHolder) this.target;
                String text = (String) this.argument;
                try {
                    // Full width and content height, with a margin of ByteStrings.dp(16) on every
                    // side.
                    ViewGroup.MarginLayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -2);
                    layoutParams.setMargins(ByteStrings.dp(16), ByteStrings.dp(16), ByteStrings.dp(16), ByteStrings.dp(16));
                    FrameLayout flActions = new FrameLayout(Init.context());
                    TextView textView = new TextView(Init.context());
                    // Unlike the other dialog tasks, this message wraps only the given text and
                    // adds no site or app name.
                    textView.setText(ByteStrings.decode(new byte[]{}, new byte[]{}) + text
                            + ByteStrings.decode(new byte[]{}, new byte[]{}));
                    flActions.addView(textView, layoutParams);
                    // A countdown left from an earlier dialog is cancelled and cleared before
                    // DialogHolder.dialog is overwritten.
                    CountDownTimer timer = DialogHolder.timer;
                    if (timer != null) {
                        timer.cancel();
                        DialogHolder.timer = null;
                    }
                    // Listener code 0 identifies the DialogHolder variant, and OkListener receives
                    // the same holder and text.
                    DialogHolder.dialog = new AlertDialog.Builder(Init.getActivity())
                            .setTitle(ByteStrings.decode(new byte[]{}, new byte[]{}))
                            .setView(flActions)
                            .setNegativeButton(android.R.string.cancel, new CancelListener(0))
                            .setPositiveButton(android.R.string.ok, new OkListener(holder, text, 0))
                            .create();
                    DialogHolder.dialog.setOnShowListener(new HolderConfirmShowListener(holder, text));
                    DialogHolder.dialog.show();
                }
                catch (Exception e) {}
                break;
            }
            case 1: {
                LoginDialog loginDialog = (LoginDialog) this.target;
                CaptchaResult info = (CaptchaResult) this.argument;
                LoginDialog.showEditDialog(loginDialog, info);
                break;
            }
            // Any code other than 0 and 1 expects a Config target and a SiteConfig argument.
            default: {
                Config config = (Config) this.target;
                SiteConfig item = (SiteConfig) this.argument;
                Config.applyItem(config, item);
            }
        }
    }

    public DialogTask(Object target, Object argument, int action) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }
}
