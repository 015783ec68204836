/*
 * Wraps a PlayInfo under data; a missing data gives a new empty PlayInfo.
 */
package com.github.ralmelia.parser.merge.model;

public class PlayResponse {
    private PlayInfo data;

    public PlayInfo getData() { return data == null ? new PlayInfo() : data; }
}
