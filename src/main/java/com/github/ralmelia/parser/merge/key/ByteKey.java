/*
 * Wraps the given byte array as is, without copying it.
 */
package com.github.ralmelia.parser.merge.key;

public final class ByteKey {
    private final byte[] bytes;

    public ByteKey(byte[] bytes) {
        this.bytes = bytes;
    }
}
