/*
 * Starts a fresh StringBuilder that already holds value, and start only calls of. A null value
 * becomes the text "null", as it does with StringBuilder.append.
 */
package com.github.ralmelia.parser.merge.session;

public class Builders extends TextAppender {
    public static StringBuilder of(String value) {
        return new StringBuilder().append(value);
    }

    public static StringBuilder start(String value) {
        return of(value);
    }
}
