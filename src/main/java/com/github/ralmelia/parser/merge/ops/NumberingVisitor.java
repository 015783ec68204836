package com.github.ralmelia.parser.merge.ops;

import com.github.ralmelia.parser.merge.W.l;
import com.github.ralmelia.parser.merge.W.r;
import com.github.ralmelia.parser.merge.W.t;
import com.github.ralmelia.parser.merge.Y.P;
import com.github.ralmelia.spider.merge.TextCodec;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

final class NumberingVisitor implements P {
    final com.github.ralmelia.parser.merge.Y.g out;
    final Map counts;

    @Override
    public void a(r item, int depth) {
        if (!(item instanceof t)) return;
        t leaf = (t) item;
        String path = depth + TextCodec.decode("") + leaf.y().hashCode();
        Map counts = this.counts;
        Object o = counts.get(path);
        Integer value;
        value = null == o ? 1 : ((Integer) o) + 1;
        counts.put(path, value);
        l element = new l(TextCodec.decode(""));
        element.s0(leaf.M());
        element.c(TextCodec.decode(""), path);
        // reflective call of a non-public node method on the new element
        try {
            Method method = r.class.getDeclaredMethod(TextCodec.decode(""), r.class);
            method.setAccessible(true);
            method.invoke(element, leaf.y());
        } catch (Exception ignore) {
        }
        element.c(TextCodec.decode(""), String.valueOf((value)));
        out.add(element);
    }

    @Override
    public void b(r item, int depth) {
    }

    NumberingVisitor(HashMap hashMap, com.github.ralmelia.parser.merge.Y.g list) {
        this.counts = hashMap;
        this.out = list;
    }
}
