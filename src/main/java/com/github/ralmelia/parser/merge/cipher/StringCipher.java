package com.github.ralmelia.parser.merge.cipher;

import com.github.ralmelia.parser.merge.util.ByteStrings;

public class StringCipher extends ByteStrings {
}
