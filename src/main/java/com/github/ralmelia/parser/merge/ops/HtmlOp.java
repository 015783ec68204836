/*
 * A node test that yields each element's inner HTML, in scope order, as one Attribute.
 */
package com.github.ralmelia.parser.merge.ops;

import org.jsoup.nodes.Element;
import com.github.ralmelia.parser.merge.query.NodeTest;
import com.github.ralmelia.parser.merge.query.ElementScope;
import com.github.ralmelia.parser.merge.query.Attribute;
import com.github.ralmelia.spider.merge.TextCodec;

import java.util.LinkedList;
import java.util.List;

public final class HtmlOp implements NodeTest {
    @Override
    public Attribute apply(ElementScope scope) {
        List<Object> list = new LinkedList<>();
        for (Element element : scope.getItems()) {
            // html() gives the element's content without its own tag; OuterHtmlOp includes the
            // tag. An empty scope gives an Attribute over an empty list.
            list.add(element.html());
        }
        return new Attribute(list);
    }

    @Override
    public String name() {
        return TextCodec.decode("");
    }
}
