/*
 * Makes the methods of ByteStrings reachable under the name Utils, adding nothing of its own.
 */
package com.github.ralmelia.parser.merge.util;

public class Utils extends ByteStrings {
}
