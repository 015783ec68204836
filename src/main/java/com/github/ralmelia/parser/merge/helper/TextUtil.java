/*
 * A helper-package name for search.StringUtil2, with nothing added.
 */
package com.github.ralmelia.parser.merge.helper;

public class TextUtil extends com.github.ralmelia.parser.merge.search.StringUtil2 {
}
