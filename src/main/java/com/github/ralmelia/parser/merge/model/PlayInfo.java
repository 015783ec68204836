/*
 * Holds the play links of a file read from JSON. When the answer lacks a list, its getter returns
 * an immutable empty list rather than null.
 */
package com.github.ralmelia.parser.merge.model;

import java.util.Collections;
import java.util.List;

// What a file plays as: its qualities or streams and its subtitles.
public class PlayInfo {
    /**
     * Nothing here fills these lists; they come only from deserialization.
     */
    private List<SiteItem> qualities;
    private List<SiteItem> streams;
    private List<SiteItem> subtitles;

    public List<SiteItem> getQualities() { return qualities == null ? Collections.emptyList() : qualities; }

    public List<SiteItem> getStreams() { return streams == null ? Collections.emptyList() : streams; }

    public List<SiteItem> getSubtitles() { return subtitles == null ? Collections.emptyList() : subtitles; }
}
