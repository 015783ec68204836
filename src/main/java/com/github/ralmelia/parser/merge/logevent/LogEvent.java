/*
 * The read side of a kept call: its message and its exception.
 */
package com.github.ralmelia.parser.merge.logevent;

// One call of a logger, kept to be handed on later.
public interface LogEvent {
	String getMessage();

	Exception getException();
}
