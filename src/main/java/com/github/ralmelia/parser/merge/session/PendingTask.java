/*
 * Runnable that runs one SessionSpider or SessionManager operation on its owner, chosen by action
 * code. The owner's type must match the code, or the cast throws ClassCastException.
 */
package com.github.ralmelia.parser.merge.session;

// Runs a client's flush of its pending deletions once a request has finished (4, 5: opens its cookie input).
public final class PendingTask implements Runnable {
    public final Object owner;
    public final int action;

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                SessionSpider.flush((SessionSpider) this.owner);
                break;
            case 1:
                SessionSpider.runFlush((SessionSpider) this.owner);
                break;
            case 2:
                SessionManager.flushPending((SessionManager) this.owner);
                break;
            case 4:
                SessionSpider.showInputDialog((SessionSpider) this.owner);
                break;
            case 5:
                SessionManager.showInputDialogImpl((SessionManager) this.owner);
                break;
            // Code 3, and every other value not listed above, drains SessionManager's pending
            // work, so the owner must be a SessionManager.
            default:
                SessionManager.drainPendingImpl((SessionManager) this.owner);
        }
    }

    public PendingTask(Object owner, int action) {
        this.owner = owner;
        this.action = action;
    }
}
