/*
 * Visits nodes during a jsoup traversal and, for each text node, adds a new element to a shared
 * output list holding its text, a path key and its running index under that key. Counts per key
 * live in a map shared with NumberingOp, which reads the final totals after traversal.
 */
package com.github.ralmelia.parser.merge.ops;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeVisitor;
import com.github.ralmelia.spider.merge.TextCodec;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

final class NumberingVisitor implements NodeVisitor {
    final org.jsoup.select.Elements out;
    final Map counts;

    @Override
    public void head(Node item, int depth) {
        if (!(item instanceof TextNode)) return;
        TextNode leaf = (TextNode) item;
        // The key joins the depth and the parent's hashCode, so text nodes under the same parent
        // at the same depth share one counter.
        String path = depth + TextCodec.decode("") + leaf.parent().hashCode();
        Object o = counts.get(path);
        // The index starts at 1 and goes up by one for each further text node under the same key;
        // for example, the second such node gets 2.
        Integer value = null == o ? 1 : ((Integer) o) + 1;
        counts.put(path, value);
        Element element = new Element(TextCodec.decode(""));
        element.text(leaf.getWholeText());
        element.attr(TextCodec.decode(""), path);
        // reflective call of a non-public node method on the new element
        try {
            // Looks up a declared Node method that takes a Node and calls it on the new element
            // with the leaf's parent; any exception is ignored and the element is still added.
            Method method = Node.class.getDeclaredMethod(TextCodec.decode(""), Node.class);
            method.setAccessible(true);
            method.invoke(element, leaf.parent());
        } catch (Exception ignore) {
        }
        element.attr(TextCodec.decode(""), String.valueOf(value));
        out.add(element);
    }

    @Override
    public void tail(Node item, int depth) {
    }

    /**
     * The map and list are taken by reference, so results build up in the caller's objects.
     */
    NumberingVisitor(HashMap counts, org.jsoup.select.Elements out) {
        this.counts = counts;
        this.out = out;
    }
}
