/*
 * Runnable that, once posted, runs one DialogHolder operation on the stored holder, picked by the
 * action code fixed at construction.
 */
package com.github.ralmelia.parser.merge.session;

public final class ClearTask implements Runnable {
    public final DialogHolder holder;
    public final int action;

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                DialogHolder.triggerRefresh(this.holder);
                break;
            case 1:
                DialogHolder.forceRefresh(this.holder);
                break;
            case 2:
                this.holder.refreshInBackground();
                break;
            case 3:
                DialogHolder.forceLoad(this.holder);
                break;
            case 4:
                DialogHolder.showInputDialog(this.holder);
                break;
            // Every code outside 0 to 4, such as 5 or -1, lands here in clearPending.
            default:
                DialogHolder.clearPending(this.holder);
        }
    }

    public ClearTask(DialogHolder holder, int action) {
        this.holder = holder;
        this.action = action;
    }
}
