package com.github.ralmelia.parser.merge.tables;

import com.github.ralmelia.parser.merge.J.H;
import com.github.ralmelia.parser.merge.J.t;
import com.github.ralmelia.parser.merge.K.Y;
import com.github.ralmelia.spider.merge.gFh;
import com.github.ralmelia.parser.merge.K.a;
import com.github.ralmelia.parser.merge.K.B;
import com.github.ralmelia.parser.merge.K.k;
import com.github.ralmelia.parser.merge.L.b;

public final class TokenTable extends t {
    protected static final Y errorHandler = new Y();
    public static final H ruleSet = new H(new String[]{null, gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), null, null, null, gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d("")}, new String[]{null, null, null, null, null, gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d(""), gFh.d("")}, null);
    @Deprecated
    public static final String[] tokenLabels;
    public static final a symbolTable;
    protected static final b[] symbols;

    public TokenTable(com.github.ralmelia.parser.merge.J.k input) {
        super(input);
        b = new B(this, symbolTable, symbols, errorHandler);
    }

    static {
        // One label per entry: the first name from ruleSet, else the second, else a fallback
        tokenLabels = new String[42];
        int j = 0;
        while (j < tokenLabels.length) {
            tokenLabels[j] = ruleSet.b(j);
            if (tokenLabels[j] == null) {
                tokenLabels[j] = ruleSet.c(j);
            }
            if (tokenLabels[j] == null) {
                tokenLabels[j] = gFh.d("");
            }
            j++;
        }
        symbolTable = new k().b(gFh.d("").toCharArray());
        symbols = new b[symbolTable.b.size()];
        int i = 0;
        while (i < symbolTable.b.size()) {
            symbols[i] = new b(symbolTable.a(i), i);
            i++;
        }
    }

    @Override // com.github.ralmelia.parser.merge.J.t
    public a d() {
        return symbolTable;
    }
}
