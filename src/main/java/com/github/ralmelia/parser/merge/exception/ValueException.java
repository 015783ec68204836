/*
 * An unchecked error carrying only a message, such as an unknown name.
 */
package com.github.ralmelia.parser.merge.exception;

public class ValueException extends RuntimeException {
    public ValueException(String message) {
        super(message);
    }
}
