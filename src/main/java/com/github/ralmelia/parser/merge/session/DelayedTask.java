/*
 * Runnable that carries a string into one of three DialogHolder operations on the stored holder,
 * picked by the action code.
 */
package com.github.ralmelia.parser.merge.session;

public final class DelayedTask implements Runnable {
    public final DialogHolder holder;
    public final String value;
    public final int action;

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                DialogHolder.recordHistory(this.holder, this.value);
                break;
            case 1:
                DialogHolder.addRecent(this.holder, this.value);
                break;
            // Any code other than 0 or 1 goes to retryAfterDelay with the value.
            default:
                DialogHolder.retryAfterDelay(this.holder, this.value);
        }
    }

    public DelayedTask(DialogHolder holder, String value, int action) {
        this.holder = holder;
        this.value = value;
        this.action = action;
    }
}
