package com.github.ralmelia.parser.merge.ops;

import org.jsoup.nodes.Element;
import com.github.ralmelia.parser.merge.query.d;
import com.github.ralmelia.parser.merge.query.ElementScope;
import com.github.ralmelia.parser.merge.query.Attribute;
import com.github.ralmelia.spider.merge.TextCodec;

import java.util.LinkedList;
import java.util.List;

public final class FallbackTitleOp implements d {
    @Override
    public Attribute a(ElementScope scope) {
        List<Object> list = new LinkedList<>();
        for (Element element : scope.getItems()) {
            String key = element.nodeName();
            list.add(TextCodec.decode("").equals(key) ? element.data() : element.text());
        }
        return new Attribute(list);
    }

    @Override
    public String name() {
        return TextCodec.decode("");
    }
}
