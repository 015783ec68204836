/*
 * Turns the text of the scoped elements into new elements that each carry an index and a total as
 * attributes. A marked scope walks every descendant text node with NumberingVisitor, which groups
 * the nodes by depth and parent. An unmarked scope numbers only each element's direct text nodes.
 */
package com.github.ralmelia.parser.merge.ops;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;
import com.github.ralmelia.parser.merge.query.NodeTest;
import com.github.ralmelia.parser.merge.query.ElementScope;
import com.github.ralmelia.parser.merge.query.Attribute;
import com.github.ralmelia.spider.merge.TextCodec;

import java.util.AbstractCollection;
import java.util.HashMap;
import java.util.List;

public final class NumberingOp implements NodeTest {
    @Override
    public Attribute apply(ElementScope scope) {
        AbstractCollection<Element> src = scope.getItems();
        org.jsoup.select.Elements out = new org.jsoup.select.Elements();
        HashMap counts = new HashMap<>();
        // A null or empty scope returns an empty result before any traversal.
        if (null == src || src.size() <= 0) {
            return new Attribute(out);
        }
        // Every visitor shares one counts map and one output list, so numbering keeps counting
        // across all source elements that share a path.
        if (scope.isMarked()) {
            for (Element element : src) {
                NodeVisitor visitor = new NumberingVisitor(counts, out);
                NodeTraversor.traverse(visitor, element);
            }
            // store the total count of each path on its elements
            for (Element element : out) {
                String path = element.attr(TextCodec.decode(""));
                if (org.apache.commons.lang3.StringUtils.isBlank(path)) continue;
                // After traversal counts holds the final count for each path; for example, three
                // text nodes under one parent each end up with a total of 3.
                Integer sum = (Integer) counts.get(path);
                if (sum == null) continue;
                element.attr(TextCodec.decode(""), String.valueOf(sum));
            }
        } else {
            for (Element element : src) {
                // Elements of one node name take their content from data() instead of text nodes,
                // and count as a single item numbered 1 of 1.
                if (TextCodec.decode("").equals(element.nodeName())) {
                    Element ne = new Element(TextCodec.decode(""));
                    ne.text(element.data());
                    ne.attr(TextCodec.decode(""), String.valueOf(1));
                    ne.attr(TextCodec.decode(""), String.valueOf(1));
                    out.add(ne);
                    continue;
                }
                // Direct text nodes only; for example, three of them give indexes 1, 2 and 3, each
                // with a total of 3.
                List<TextNode> leaves = element.textNodes();
                for (int j = 0; j < leaves.size(); j++) {
                    TextNode leaf = leaves.get(j);
                    Element ne = new Element(TextCodec.decode(""));
                    ne.text(leaf.getWholeText());
                    ne.attr(TextCodec.decode(""), String.valueOf(j + 1));
                    ne.attr(TextCodec.decode(""), String.valueOf(leaves.size()));
                    out.add(ne);
                }
            }
        }
        return new Attribute(out);
    }

    @Override
    public String name() {
        return TextCodec.decode("");
    }
}
