package com.github.ralmelia.parser.merge.codec;

public class ByteStrings extends com.github.ralmelia.parser.merge.util.ByteStrings {
}
