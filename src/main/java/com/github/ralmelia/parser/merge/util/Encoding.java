/*
 * Renders bytes as text through CipherUtil.bytesToHex and returns the result.
 */
package com.github.ralmelia.parser.merge.util;

import com.github.ralmelia.parser.merge.search.CipherUtil;

public class Encoding {
    public static String encode(byte[] data) {
        return CipherUtil.bytesToHex(data);
    }
}
