package com.github.ralmelia.parser.merge.ops;

import com.github.ralmelia.parser.merge.W.l;
import com.github.ralmelia.parser.merge.query.d;
import com.github.ralmelia.parser.merge.query.e;
import com.github.ralmelia.parser.merge.query.f;
import com.github.ralmelia.spider.merge.TextCodec;

import java.util.LinkedList;
import java.util.List;

public final class FallbackTitleOp implements d {
    @Override
    public f a(e scope) {
        List<Object> list = new LinkedList<>();
        for (l element : scope.a()) {
            String key = element.t();
            list.add(TextCodec.decode("").equals(key) ? element.W() : element.t0());
        }
        return new f(list);
    }

    @Override
    public String name() {
        return TextCodec.decode("");
    }
}
