/*
 * Makes TextAppender reachable under this name in the util package, adding nothing of its own.
 */
package com.github.ralmelia.parser.merge.util;

public class BuilderText extends com.github.ralmelia.parser.merge.session.TextAppender {
}
