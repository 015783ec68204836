/*
 * Makes StringUtil2 reachable under this name in the util package, adding nothing of its own.
 */
package com.github.ralmelia.parser.merge.util;

public class StringUtil extends com.github.ralmelia.parser.merge.search.StringUtil2 {
}
