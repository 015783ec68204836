/*
 * Looks up one of six shared node-test instances by the name each one reports.
 */
package com.github.ralmelia.parser.merge.m0;

import com.github.ralmelia.parser.merge.exception.ValueException;
import com.github.ralmelia.parser.merge.ops.AllTextOp;
import com.github.ralmelia.parser.merge.ops.HtmlOp;
import com.github.ralmelia.parser.merge.ops.MergeOp;
import com.github.ralmelia.parser.merge.ops.NumberParseOp;
import com.github.ralmelia.parser.merge.ops.NumberingOp;
import com.github.ralmelia.parser.merge.ops.OuterHtmlOp;
import com.github.ralmelia.parser.merge.query.NodeTest;

public final class NodeTests {
    /**
     * Built once, so every caller of byName gets the same instance for a given name.
     */
    private static final NodeTest[] nodeTests = {new HtmlOp(), new AllTextOp(), new MergeOp(), new NumberParseOp(), new NumberingOp(), new OuterHtmlOp()};

    // The node test of the given name.
    public static NodeTest byName(String name) {
        for (NodeTest nodeTest : nodeTests) {
            // Scans in array order and returns the first match; an unknown name throws
            // ValueException with that name as its message.
            if (nodeTest.name().equals(name)) {
                return nodeTest;
            }
        }
        throw new ValueException(name);
    }
}
