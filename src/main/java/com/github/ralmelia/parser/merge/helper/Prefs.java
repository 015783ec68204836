/*
 * A helper-package name for search.PrefUtil, with nothing added.
 */
package com.github.ralmelia.parser.merge.helper;

public class Prefs extends com.github.ralmelia.parser.merge.search.PrefUtil {
}
