/*
 * Runs each node operation over the same three elements, two list items and a script, selected
 * from one parsed page, and compares the list of strings each operation gives. The selection keeps
 * document order, so every expected list has the li entries first and the script last.
 */
package com.github.ralmelia.parser.merge.ops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.github.ralmelia.parser.merge.query.ElementScope;

import org.jsoup.Jsoup;
import org.jsoup.helper.ValidationException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NodeTestsTest {
    /**
     * Built once per test instance from one parse; jsoup's select returns the matches in document
     * order.
     */
    private final ElementScope scope = ElementScope.ofList(Jsoup.parse("<ul><li>1 <i>a</i></li><li>2.5 kg</li></ul><script>var n = 3;</script>").select("li, script"));

    @Test
    public void htmlOfEachElement() {
        // Inner markup, so the nested i tag is kept but the element's own tag is not.
        assertEquals(Arrays.asList("1 <i>a</i>", "2.5 kg", "var n = 3;"), new HtmlOp().apply(scope).asStringList());
    }

    @Test
    public void outerHtmlOfEachElement() {
        // Outer markup includes each element's own opening and closing tag.
        assertEquals(Arrays.asList("<li>1 <i>a</i></li>", "<li>2.5 kg</li>", "<script>var n = 3;</script>"), new OuterHtmlOp().apply(scope).asStringList());
    }

    // The tag whose data stands in for its text is hidden (""), so a script gives its (empty) text too.
    @Test
    public void allTextOfEachElement() {
        // The text of descendants is joined with its whitespace normalised, so "1 " followed by
        // "a" becomes "1 a".
        assertEquals(Arrays.asList("1 a", "2.5 kg", ""), new AllTextOp().apply(scope).asStringList());
    }

    // The number pattern is hidden (""): it matches the empty text at the start, which is no number.
    @Test
    public void numberStopsAtTheHiddenPattern() {
        assertThrows(NumberFormatException.class, () -> new NumberParseOp().apply(scope));
    }

    // Each text node becomes a new element whose tag name is hidden (""), which jsoup refuses.
    @Test
    public void textNodesStopAtTheHiddenTagName() {
        assertThrows(ValidationException.class, () -> new NumberingOp().apply(scope));
    }
}
