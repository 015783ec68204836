/*
 * Captures the spider and the key so SessionSpider.queuePendingKey can be posted and run later, on
 * whichever thread runs the task.
 */
package com.github.ralmelia.parser.merge.session;

// Queues the saved copy of a played file for deletion.
public final class FollowUpTask implements Runnable {
    public final int action;
    public final SessionSpider owner;
    public final String key;

    @Override
    public final void run() {
        SessionSpider.queuePendingKey(this.owner, this.key);
    }

    public FollowUpTask(SessionSpider owner, String key, int action) {
        this.action = action;
        this.owner = owner;
        this.key = key;
    }
}
