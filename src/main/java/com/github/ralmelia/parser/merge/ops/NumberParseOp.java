package com.github.ralmelia.parser.merge.ops;

import com.github.ralmelia.parser.merge.query.d;
import com.github.ralmelia.parser.merge.query.e;
import com.github.ralmelia.parser.merge.query.f;
import com.github.ralmelia.spider.merge.TextCodec;

import java.math.BigDecimal;
import java.util.regex.Matcher;

public final class NumberParseOp implements d {
    @Override
    public f a(e scope) {
        String text = com.github.ralmelia.parser.merge.m0.a.b(TextCodec.decode("")).a(scope).e();
        text = com.github.ralmelia.parser.merge.O.g.e(text, "");
        Matcher m = com.github.ralmelia.parser.merge.h0.b.a.matcher(text);
        if (m.find()) {
            String num = m.group();
            BigDecimal bd = new BigDecimal(num);
            Object result;
            // whole numbers become Long, everything else Double
            BigDecimal floor = new BigDecimal(bd.longValue());
            if (bd.compareTo(floor) == 0) result = bd.longValue();
            else result = bd.doubleValue();
            return new f(result);
        }
        return new f(null);
    }

    @Override
    public String name() {
        return TextCodec.decode("");
    }
}
