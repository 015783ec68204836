/*
 * Named Logger that forwards to a delegate supplied later through setDelegate. Until one is set,
 * log either discards messages through NullLogger, when built as silent, or hands them to a
 * QueuedLogger that is created lazily and bound to the given queue. Separately, dispatch passes a
 * LogRecord to the delegate through a public method that takes a LogEvent. That method is found by
 * reflection and cached by hasLogMethod. Equality and hashing depend only on the name.
 */
package com.github.ralmelia.parser.merge.loghelper;

import com.github.ralmelia.parser.merge.logapi.Logger;
import com.github.ralmelia.parser.merge.logevent.LogEvent;
import com.github.ralmelia.parser.merge.logevent.LogRecord;
import com.github.ralmelia.parser.merge.logevent.QueuedLogger;
import com.github.ralmelia.spider.merge.TextCodec;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public final class DelegatingLogger implements Logger {
	private final String name;
	private final boolean silent;
	/**
	 * Null means the reflective lookup has not run yet; TRUE or FALSE caches its outcome together
	 * with logMethod.
	 */
	private Boolean methodFound = null;
	private Method logMethod;
	/**
	 * Volatile, so a delegate installed by one thread is seen by log running on another.
	 */
	private volatile Logger delegate = null;
	private QueuedLogger fallback = null;
	private Queue<LogRecord> queue;

	public DelegatingLogger(String name, LinkedBlockingQueue queue, boolean betweenProcess) {
		this.name = name;
		this.queue = queue;
		this.silent = betweenProcess;
	}

	@Override
	public final void log(String message, Exception exception) {
		// Without a delegate, messages are either dropped or recorded into the queue.
		Logger logger;
		if (this.delegate != null) {
			logger = this.delegate;
		} else if (this.silent) {
			logger = NullLogger.INSTANCE;
		} else {
			if (this.fallback == null) {
				this.fallback = new QueuedLogger(this, queue);
			}
			logger = this.fallback;
		}

		logger.log(message, exception);
	}

	public final boolean isNullLogger() {
		return this.delegate instanceof NullLogger;
	}

	public final boolean hasNoDelegate() {
		return this.delegate == null;
	}

	/**
	 * The lookup reads delegate.getClass(), so a delegate must be set before the first call. The
	 * cached answer and method belong to whichever delegate was present at that first call.
	 */
	public final boolean hasLogMethod() {
		if (this.methodFound != null) {
			return this.methodFound.booleanValue();
		}
		try {
			final Class<? extends Logger> clazz = delegate.getClass();
			logMethod = clazz.getMethod(TextCodec.decode(""), LogEvent.class);
			methodFound = Boolean.TRUE;
		} catch (NoSuchMethodException e) {
			methodFound = Boolean.FALSE;
		}
		return methodFound.booleanValue();
	}

	public final void dispatch(LogRecord logRecord) {
		if (hasLogMethod()) {
			try {
				// Access, argument and target exceptions from the reflective call are swallowed,
				// so dispatch never throws for them and the record is simply not delivered.
				logMethod.invoke(this.delegate, logRecord);
			} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			}
		}
	}

	@Override
	public final boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (object == null) {
			return false;
		}

		// Requires an exact class match, and then only the names are compared, matching hashCode.
		if (this.getClass() == object.getClass()) {
			final DelegatingLogger other = (DelegatingLogger) object;
			if (!this.name.equals(other.name)) {
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public final int hashCode() {
		return this.name.hashCode();
	}

	@Override
	public final String getName() {
		return this.name;
	}

	public final void setDelegate(Logger logger) {
		this.delegate = logger;
	}

}
