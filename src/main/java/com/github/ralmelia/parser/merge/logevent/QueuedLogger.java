/*
 * Turns each log call into a LogRecord on a queue the caller supplies, while its name comes from
 * the DelegatingLogger it stands for.
 */
package com.github.ralmelia.parser.merge.logevent;

import com.github.ralmelia.parser.merge.logapi.Logger;
import com.github.ralmelia.parser.merge.loghelper.DelegatingLogger;

import java.util.Queue;

// Stands in for a logger that has no delegate yet: each call waits in the queue as a record.
public final class QueuedLogger implements Logger {
	private final DelegatingLogger logger;
	private final Queue<LogRecord> queue;

	public QueuedLogger(DelegatingLogger logger, Queue<LogRecord> queue) {
		this.logger = logger;
		this.queue = queue;
	}

	@Override
	public void log(String message, Exception exception) {
		// Nothing here removes records from the queue.
		this.queue.add(new LogRecord(message, exception));
	}

	@Override
	public String getName() {
		return this.logger.getName();
	}
}
