/*
 * Flattens the scoped elements into one list: the child elements of each element, followed by a
 * new element that carries that element's own direct text.
 */
package com.github.ralmelia.parser.merge.ops;

import org.jsoup.nodes.Element;
import com.github.ralmelia.parser.merge.query.NodeTest;
import com.github.ralmelia.parser.merge.query.ElementScope;
import com.github.ralmelia.parser.merge.query.Attribute;
import com.github.ralmelia.spider.merge.TextCodec;

public final class MergeOp implements NodeTest {

    @Override
    public Attribute apply(ElementScope scope) {
        org.jsoup.select.Elements out = new org.jsoup.select.Elements();
        // For each element the children are added before its own text, whatever their order in the
        // source markup.
        for (Element element : scope.getItems()) {
            out.addAll(element.children());
            String tail = element.ownText();
            // Whitespace-only own text adds nothing, so an element holding only child tags
            // contributes just its children.
            if (!org.apache.commons.lang3.StringUtils.isBlank(tail)) {
                Element tailEl = new Element("");
                tailEl.appendText(tail);
                out.add(tailEl);
            }
        }
        return new Attribute(out);
    }

    @Override
    public String name() {
        return TextCodec.decode("");
    }
}
