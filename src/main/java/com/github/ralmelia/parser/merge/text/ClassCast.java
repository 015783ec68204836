/*
 * Declares nothing, so TextAppender's static helpers can be called under this name.
 */
package com.github.ralmelia.parser.merge.text;

public class ClassCast extends com.github.ralmelia.parser.merge.session.TextAppender {
}
