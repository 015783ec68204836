/*
 * Declares nothing of its own; every member comes from CacheKeys.
 */
package com.github.ralmelia.parser.merge.strings;

public class StringConcat extends com.github.ralmelia.parser.merge.util.CacheKeys {
}
