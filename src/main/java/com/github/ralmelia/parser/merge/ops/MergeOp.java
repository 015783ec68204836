package com.github.ralmelia.parser.merge.ops;

import com.github.ralmelia.parser.merge.W.l;
import com.github.ralmelia.parser.merge.query.d;
import com.github.ralmelia.parser.merge.query.e;
import com.github.ralmelia.parser.merge.query.f;
import com.github.ralmelia.spider.merge.TextCodec;

public final class MergeOp implements d {

    @Override
    public f a(e scope) {
        com.github.ralmelia.parser.merge.Y.g out = new com.github.ralmelia.parser.merge.Y.g();
        for (l element : scope.a()) {
            out.addAll(element.U());
            String tail = element.h0();
            if (!com.github.ralmelia.parser.merge.O.g.c(tail)) {
                l tailEl = new l("");
                tailEl.P(tail);
                out.add(tailEl);
            }
        }
        return new f(out);
    }

    @Override
    public String name() {
        return TextCodec.decode("");
    }
}
