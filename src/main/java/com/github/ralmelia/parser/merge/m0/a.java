package com.github.ralmelia.parser.merge.m0;

import com.github.ralmelia.parser.merge.exception.ValueException;
import com.github.ralmelia.parser.merge.ops.ChildrenOp;
import com.github.ralmelia.parser.merge.ops.FallbackTitleOp;
import com.github.ralmelia.parser.merge.ops.MergeOp;
import com.github.ralmelia.parser.merge.ops.NumberParseOp;
import com.github.ralmelia.parser.merge.ops.NumberingOp;
import com.github.ralmelia.parser.merge.ops.UrlOp;
import com.github.ralmelia.parser.merge.query.d;

public final class a {
    private static final d[] nodeTests = {new ChildrenOp(), new FallbackTitleOp(), new MergeOp(), new NumberParseOp(), new NumberingOp(), new UrlOp()};

    // The node test of the given name.
    public static d b(String name) {
        for (d nodeTest : nodeTests) {
            if (nodeTest.name().equals(name)) {
                return nodeTest;
            }
        }
        throw new ValueException(name);
    }
}
