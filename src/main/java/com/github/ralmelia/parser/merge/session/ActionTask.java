/*
 * Runs one of several deferred jobs chosen by an action code, so a caller can pack a target object
 * and an argument into one Runnable for a thread or handler. Codes 0, 1, 3 and 4 hand off to
 * static methods on DialogHolder, SearchEngine, Bili and Config. Code 2 builds and shows a
 * confirmation dialog for a SessionSpider URL and stores it in the shared DialogHolder.dialog
 * field. Any other code loads a URL in a new WebView. The branches that create views must run on
 * the UI thread, as Android requires for views and dialogs.
 */
package com.github.ralmelia.parser.merge.session;

import android.app.AlertDialog;
import android.os.CountDownTimer;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.ralmelia.parser.merge.bili.BiliItem;
import com.github.ralmelia.parser.merge.model3.SiteConfig;
import com.github.ralmelia.parser.merge.search.StringUtil2;
import com.github.ralmelia.parser.merge.util.ByteStrings;
import com.github.ralmelia.spider.Bili;
import com.github.ralmelia.spider.Config;
import com.github.ralmelia.spider.Init;

public final class ActionTask implements Runnable {
    /**
     * Selects the branch in run(); any value outside 0 to 4, negatives included, falls to the
     * WebView branch.
     */
    public final int action;
    /**
     * The runtime types of target and argument must match the action, or the casts in run() throw
     * ClassCastException.
     */
    public final Object target;
    public final Object argument;

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                DialogHolder holder = (DialogHolder) this.target;
                String text = (String) this.argument;
                DialogHolder.dismissDialogAndRun(holder, text);
                break;
            }
            case 1: {
                SearchEngine engine = (SearchEngine) this.target;
                String url = (String) this.argument;
                SearchEngine.retryAddUrl(engine, url);
                break;
            }
            case 2: {
                SessionSpider spider = (SessionSpider) this.target;
                String url = (String) this.argument;
                try {
                    // Full width (-1, MATCH_PARENT) and content height (-2, WRAP_CONTENT), with a
                    // margin of ByteStrings.dp(16) on every side of the message.
                    ViewGroup.MarginLayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -2);
                    layoutParams.setMargins(ByteStrings.dp(16), ByteStrings.dp(16), ByteStrings.dp(16), ByteStrings.dp(16));
                    FrameLayout customLayout = new FrameLayout(Init.context());
                    TextView customMessage = new TextView(Init.context());
                    customMessage.setText(ByteStrings.decode(new byte[]{}, new byte[]{}) + SessionSpider.logTag
                            + ByteStrings.decode(new byte[]{}, new byte[]{}) + url
                            + ByteStrings.decode(new byte[]{}, new byte[]{}));
                    customLayout.addView(customMessage, layoutParams);
                    // Any countdown held in DialogHolder is cancelled and cleared before the
                    // shared dialog field is replaced, so a timer left from an earlier dialog
                    // stops first.
                    CountDownTimer timer = DialogHolder.timer;
                    if (timer != null) {
                        timer.cancel();
                        DialogHolder.timer = null;
                    }
                    // Cancel code 3 belongs to this SessionSpider dialog; the other dialog tasks
                    // pass 0, 1 and 2. The OK button goes to ConfirmOk with the same spider and
                    // url.
                    DialogHolder.dialog = new AlertDialog.Builder(Init.getActivity())
                            .setTitle(ByteStrings.decode(new byte[]{}, new byte[]{}))
                            .setView(customLayout)
                            .setNegativeButton(android.R.string.cancel, new CancelListener(3))
                            .setPositiveButton(android.R.string.ok, new ConfirmOk(spider, url))
                            .create();
                    DialogHolder.dialog.setOnShowListener(new SpiderConfirmShowListener(spider, url));
                    DialogHolder.dialog.show();
                }
                catch (Exception e) {}
                break;
            }
            case 3: {
                Bili bili = (Bili) this.target;
                BiliItem item = (BiliItem) this.argument;
                Bili.handleItem(bili, item);
                break;
            }
            case 4: {
                Config config = (Config) this.target;
                SiteConfig item = (SiteConfig) this.argument;
                Config.loadItem(config, item);
                break;
            }
            default: {
                // Every action code not matched above lands here, so this branch needs a
                // WebViewClient target and a String URL.
                WebViewClient webViewClient = (WebViewClient) this.target;
                String url = (String) this.argument;
                WebView webView = new WebView(Init.context());
                webView.getSettings().setDatabaseEnabled(true);
                webView.getSettings().setDomStorageEnabled(true);
                webView.getSettings().setJavaScriptEnabled(true);
                // The view is attached with 0 by 0 layout params, so it takes no visible space
                // while the page loads.
                StringUtil2.attachView(webView, new ViewGroup.LayoutParams(0, 0));
                // The client is set before loadUrl so it receives the callbacks for this load from
                // its start.
                webView.setWebViewClient(webViewClient);
                webView.loadUrl(url);
            }
        }
    }

    public ActionTask(Object target, Object argument, int action) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }
}
