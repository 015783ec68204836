/*
 * A plain holder pairing a url with its content.
 */
package com.github.ralmelia.parser.merge.bili;

public class BiliItem {
    public String url;
    public String content;
}
