/*
 * Declares nothing, so TextAppender's static helpers can be called under this name.
 */
package com.github.ralmelia.parser.merge.session;

public class LogLine extends TextAppender {
}
