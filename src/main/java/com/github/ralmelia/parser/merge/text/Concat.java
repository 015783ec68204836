/*
 * Declares nothing of its own; every member comes from CacheKeys.
 */
package com.github.ralmelia.parser.merge.text;

public class Concat extends com.github.ralmelia.parser.merge.util.CacheKeys {
}
