/*
 * A named alias of util.ByteStrings that adds nothing of its own.
 */
package com.github.ralmelia.parser.merge.crypto;

import com.github.ralmelia.parser.merge.util.ByteStrings;

public class StringCipher extends ByteStrings {
}
