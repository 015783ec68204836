/*
 * A plain holder pairing a url with its JSON text.
 */
package com.github.ralmelia.parser.merge.bili;

public class BiliPayload {
    public String url;
    public String json;
}
