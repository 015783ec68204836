/*
 * Returns its input unchanged, so decoding any text gives back the same text.
 */
package com.github.ralmelia.spider.merge;

public class TextCodec {
    // The hidden strings stay hidden: the text is handed back as it stands.
    public static String decode(String text) {
        return text;
    }
}
