package com.github.ralmelia.parser.merge.text;

public class ByteStrings extends com.github.ralmelia.parser.merge.util.ByteStrings {
}
