/*
 * Inherits all of TextAppender's behaviour and adds nothing of its own.
 */
package com.github.ralmelia.parser.merge.session;

public class Appender extends TextAppender {
}
