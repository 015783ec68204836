package com.github.ralmelia.parser.merge.ops;

import com.github.ralmelia.parser.merge.W.l;
import com.github.ralmelia.parser.merge.W.t;
import com.github.ralmelia.parser.merge.Y.O;
import com.github.ralmelia.parser.merge.Y.P;
import com.github.ralmelia.parser.merge.query.d;
import com.github.ralmelia.parser.merge.query.e;
import com.github.ralmelia.parser.merge.query.f;
import com.github.ralmelia.spider.merge.TextCodec;

import java.util.AbstractCollection;
import java.util.HashMap;
import java.util.List;

public final class NumberingOp implements d {
    @Override
    public f a(e scope) {
        AbstractCollection<l> src = scope.a();
        com.github.ralmelia.parser.merge.Y.g out = new com.github.ralmelia.parser.merge.Y.g();
        HashMap counts = new HashMap<>();
        if (null == src || src.size() <= 0) {
            return new f(out);
        }
        if (scope.f()) {
            for (l element : src) {
                P visitor = new NumberingVisitor(counts, out);
                O.l(visitor, element);
            }
            // store the total count of each path on its elements
            for (l element : out) {
                String path = element.d(TextCodec.decode(""));
                if (com.github.ralmelia.parser.merge.O.g.c(path)) continue;
                Integer sum = (Integer) counts.get(path);
                if (sum == null) continue;
                element.c(TextCodec.decode(""), String.valueOf(sum.intValue()));
            }
        } else {
            for (l element : src) {
                if (TextCodec.decode("").equals(element.t())) {
                    l ne = new l(TextCodec.decode(""));
                    ne.s0(element.W());
                    ne.c(TextCodec.decode(""), String.valueOf(1));
                    ne.c(TextCodec.decode(""), String.valueOf(1));
                    out.add(ne);
                    continue;
                }
                List<t> leaves = element.u0();
                for (int j = 0; j < leaves.size(); j++) {
                    t leaf = leaves.get(j);
                    l ne = new l(TextCodec.decode(""));
                    ne.s0(leaf.M());
                    ne.c(TextCodec.decode(""), String.valueOf((j + 1)));
                    ne.c(TextCodec.decode(""), String.valueOf(leaves.size()));
                    out.add(ne);
                }
            }
        }
        return new f(out);
    }

    @Override
    public String name() {
        return TextCodec.decode("");
    }
}
