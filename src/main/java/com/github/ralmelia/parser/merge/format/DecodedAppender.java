/*
 * A format-package name for session.TextAppender, with nothing added.
 */
package com.github.ralmelia.parser.merge.format;

public class DecodedAppender extends com.github.ralmelia.parser.merge.session.TextAppender {
}
