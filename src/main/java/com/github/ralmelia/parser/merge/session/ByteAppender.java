/*
 * Adds no members and only re-exposes TextAppender's static append helpers under this name.
 */
package com.github.ralmelia.parser.merge.session;

public class ByteAppender extends TextAppender {
}
