/*
 * Holds one subtitle entry whose language, format, name and url serialize under the keys shown.
 * Setters and the name and url aliases fill it, and selectFormat sets the format from an input
 * string and returns this so calls can be chained.
 */
package com.github.ralmelia.parser.merge.model;

import com.github.ralmelia.spider.merge.TextCodec;
import com.google.gson.annotations.SerializedName;

public class Subtitle {
    @SerializedName("lang")
    private String lang;
    @SerializedName("format")
    private String format;
    @SerializedName("name")
    private String name;
    @SerializedName("url")
    private String url;

    /**
     * Two-step string switch. The first switch tests arg's hash code and then equals against three
     * decoded constants to pick index 0, 1 or 2, or leaves -1 when nothing matches. The second
     * switch gives indices 0 and 1 one shared format, index 2 another, and any other value a
     * fallback. A null arg throws from hashCode.
     */
    public final Subtitle selectFormat(String arg) {
        byte c = -1;
        switch (arg.hashCode()) {
            case 96897:
                if (arg.equals(TextCodec.decode("")))
                    c = 0; break;
            case 114177:
                if (arg.equals(TextCodec.decode("")))
                    c = 1;  break;
            case 117110:
                if (arg.equals(TextCodec.decode("")))
                    c = 2;  break;
        }

        switch (c) {
            case 0:
            case 1:
                this.format = TextCodec.decode("");
                break;
            case 2:
                this.format = TextCodec.decode("");
                break;
            default:
                this.format = TextCodec.decode("");
        }

        return this;
    }

    public final void setLang(String arg) {
        this.lang = arg;
    }

    public final void setName(String arg) {
        this.name = arg;
    }

    public final void setUrl(String arg) {
        this.url = arg;
    }

    /**
     * Alias that delegates to setName; url below does the same for setUrl.
     */
    public final void name(String arg) {
        setName(arg);
    }

    public final void url(String arg) {
        setUrl(arg);
    }
}
