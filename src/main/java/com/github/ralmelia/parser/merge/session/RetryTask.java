/*
 * Runnable that runs SessionSpider.flush for code 1 and SourceParser.flushPending for any other
 * code, casting owner to match.
 */
package com.github.ralmelia.parser.merge.session;

// Runs a client's flush of its pending deletions once a request has finished.
public final class RetryTask implements Runnable {
    public final int action;
    public final Object owner;

    @Override
    public final void run() {
        switch (this.action) {
            case 1:
                SessionSpider.flush((SessionSpider) this.owner);
                break;
            default:
                SourceParser.flushPending((SourceParser) this.owner);
        }
    }

    /**
     * Takes action first and owner second, the reverse of the other task constructors here.
     */
    public RetryTask(int action, Object owner) {
        this.action = action;
        this.owner = owner;
    }
}
