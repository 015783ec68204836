/*
 * A helper-package name for search.Messenger, with nothing added.
 */
package com.github.ralmelia.parser.merge.helper;

public class Notify extends com.github.ralmelia.parser.merge.search.Messenger {
}
