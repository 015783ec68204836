package com.github.ralmelia.spider.merge;

public class gFh {
    public static String d(String text) {
        return TextCodec.decode(text);
    }
}
