/*
 * A named sink that takes a message together with an exception.
 */
package com.github.ralmelia.parser.merge.logapi;

public interface Logger {
	String getName();

	void log(String message, Exception exception);
}
