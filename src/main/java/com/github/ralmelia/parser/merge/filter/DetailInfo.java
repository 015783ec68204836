/*
 * A read-only view of the detail record: there are no setters, so the fields hold only what the
 * JSON deserialiser put there, and any missing key reads as null.
 */
package com.github.ralmelia.parser.merge.filter;

import java.util.Collections;
import java.util.List;

// The detail record a site page embeds as JSON.
public class DetailInfo {
    private String name;
    private String pic;
    private String typeName;
    private String year;
    private String area;
    private String remarks;
    private String actor;
    private String director;
    private String content;
    private List<Episode> episodes;

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getYear() {
        return year;
    }

    public String getArea() {
        return area;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getActor() {
        return actor;
    }

    public String getDirector() {
        return director;
    }

    public String getContent() {
        return content;
    }

    public List<Episode> getEpisodes() {
        // Unlike the string getters, a missing episode list gives an empty list, so callers can
        // loop without a null check.
        return episodes == null ? Collections.emptyList() : episodes;
    }
}
