/*
 * Returns the first element under root that matches the CSS query, using jsoup's
 * Selector.selectFirst, which gives null when nothing matches.
 */
package com.github.ralmelia.parser.merge.util;

import org.jsoup.nodes.Element;
import org.jsoup.select.Selector;

public class Selectors {
    public static Element first(String css, Element root) {
        return Selector.selectFirst(css, root);
    }
}
