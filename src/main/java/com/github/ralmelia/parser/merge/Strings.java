package com.github.ralmelia.parser.merge;

public class Strings {
    public static class ByteStrings extends com.github.ralmelia.parser.merge.util.ByteStrings {
        public static String text(byte[] data, byte[] key) {
            return decode(data, key);
        }

        public static String b(byte[] data, byte[] key) {
            return decode(data, key);
        }
    }
}
