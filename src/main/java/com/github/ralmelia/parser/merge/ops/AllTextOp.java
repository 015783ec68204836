/*
 * A node test that yields, for each element in the scope, its text; elements whose node name
 * equals one decoded name yield their data instead.
 */
package com.github.ralmelia.parser.merge.ops;

import org.jsoup.nodes.Element;
import com.github.ralmelia.parser.merge.query.NodeTest;
import com.github.ralmelia.parser.merge.query.ElementScope;
import com.github.ralmelia.parser.merge.query.Attribute;
import com.github.ralmelia.spider.merge.TextCodec;

import java.util.LinkedList;
import java.util.List;

public final class AllTextOp implements NodeTest {
    @Override
    public Attribute apply(ElementScope scope) {
        List<Object> list = new LinkedList<>();
        for (Element element : scope.getItems()) {
            String key = element.nodeName();
            // jsoup's data() returns data-node content, which text() leaves out. The list keeps
            // the scope's element order.
            list.add(TextCodec.decode("").equals(key) ? element.data() : element.text());
        }
        return new Attribute(list);
    }

    @Override
    public String name() {
        return TextCodec.decode("");
    }
}
