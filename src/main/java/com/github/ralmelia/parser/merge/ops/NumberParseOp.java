/*
 * Gets text through a named NodeTest, takes the first match of a shared pattern from it, and
 * returns that match as a number.
 */
package com.github.ralmelia.parser.merge.ops;

import com.github.ralmelia.parser.merge.query.NodeTest;
import com.github.ralmelia.parser.merge.query.ElementScope;
import com.github.ralmelia.parser.merge.query.Attribute;
import com.github.ralmelia.spider.merge.TextCodec;

import java.math.BigDecimal;
import java.util.regex.Matcher;

public final class NumberParseOp implements NodeTest {
    @Override
    public Attribute apply(ElementScope scope) {
        String text = com.github.ralmelia.parser.merge.m0.NodeTests.byName(TextCodec.decode("")).apply(scope).asText();
        text = org.apache.commons.lang3.StringUtils.join(text, "");
        // Only the first match is used; when nothing matches, the Attribute holds null.
        Matcher m = com.github.ralmelia.parser.merge.query.Patterns.pattern.matcher(text);
        if (m.find()) {
            String num = m.group();
            BigDecimal bd = new BigDecimal(num);
            Object result;
            // whole numbers become Long, everything else Double
            BigDecimal floor = new BigDecimal(bd.longValue());
            // For example, "3.0" gives 3.0 against a floor of 3, which compare equal, so Long 3 is
            // returned; "2.5" gives Double 2.5. A value beyond the long range fails the comparison
            // and becomes a Double.
            if (bd.compareTo(floor) == 0) result = bd.longValue();
            else result = bd.doubleValue();
            return new Attribute(result);
        }
        return new Attribute(null);
    }

    @Override
    public String name() {
        return TextCodec.decode("");
    }
}
