/*
 * Declares nothing, so Builders' of and start can be called under this name.
 */
package com.github.ralmelia.parser.merge.session;

public class StringBuilders extends Builders {
}
