/*
 * An immutable LogEvent holding the message and exception exactly as they were given to the
 * constructor.
 */
package com.github.ralmelia.parser.merge.logevent;

public final class LogRecord implements LogEvent {
	private final String message;
	private final Exception exception;

	public LogRecord(String message, Exception exception) {
		this.message = message;
		this.exception = exception;
	}

	@Override
	public String getMessage() {
		return this.message;
	}

	@Override
	public Exception getException() {
		return this.exception;
	}
}
