/*
 * Builds an ANTLR lexer whose vocabulary, recognition network and decision caches are created once
 * in the static initializer and shared by every instance. At class load, the vocabulary's names
 * are merged into a label table, the serialized ATN is deserialized, and one DFA is made per
 * decision state. Each constructor then wires a LexerATNSimulator to these shared tables, so
 * lexing through any instance fills the same DFAs.
 */
package com.github.ralmelia.parser.merge.tables;

import org.antlr.v4.runtime.VocabularyImpl;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.atn.PredictionContextCache;
import com.github.ralmelia.spider.merge.TextCodec;
import org.antlr.v4.runtime.atn.ATN;
import org.antlr.v4.runtime.atn.LexerATNSimulator;
import org.antlr.v4.runtime.atn.ATNDeserializer;
import org.antlr.v4.runtime.dfa.DFA;

public final class TokenTable extends Lexer {
    /**
     * Static, so prediction contexts cached while lexing one stream are reused by every later
     * instance.
     */
    protected static final PredictionContextCache errorHandler = new PredictionContextCache();
    /**
     * The first array holds literal names and the second holds symbolic names, both indexed by
     * token type, with null where a type has no name of that kind; display names are passed as
     * null.
     */
    public static final VocabularyImpl ruleSet = new VocabularyImpl(new String[]{null, TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), null, null, null, TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode("")}, new String[]{null, null, null, null, null, TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode(""), TextCodec.decode("")}, null);
    @Deprecated
    public static final String[] tokenLabels;
    /**
     * Also returned by getATN, so callers see the same network the simulator runs on.
     */
    public static final ATN symbolTable;
    /**
     * The simulator adds states to these as input is lexed, so they grow over the run and are
     * shared across instances.
     */
    protected static final DFA[] symbols;

    public TokenTable(org.antlr.v4.runtime.CharStream input) {
        super(input);
        // This must follow super(input); each instance gets its own simulator backed by the static
        // tables.
        _interp = new LexerATNSimulator(this, symbolTable, symbols, errorHandler);
    }

    static {
        // One label per entry: the first name from ruleSet, else the second, else a fallback
        tokenLabels = new String[42];
        // Index 0 is null in both name arrays, so tokenLabels[0] always takes the fallback label.
        int j = 0;
        while (j < tokenLabels.length) {
            tokenLabels[j] = ruleSet.getLiteralName(j);
            if (tokenLabels[j] == null) {
                tokenLabels[j] = ruleSet.getSymbolicName(j);
            }
            if (tokenLabels[j] == null) {
                tokenLabels[j] = TextCodec.decode("");
            }
            j++;
        }
        // Any exception here fails class initialization, so the first use of TokenTable will
        // throw.
        symbolTable = new ATNDeserializer().deserialize(TextCodec.decode("").toCharArray());
        symbols = new DFA[symbolTable.decisionToState.size()];
        int i = 0;
        while (i < symbolTable.decisionToState.size()) {
            // Slot i must hold the DFA for decision i, because the simulator looks DFAs up by
            // decision number.
            symbols[i] = new DFA(symbolTable.getDecisionState(i), i);
            i++;
        }
    }

    @Override // org.antlr.v4.runtime.Lexer
    public ATN getATN() {
        return symbolTable;
    }

    // The file holds no rule names and no grammar file name.
    @Override
    public String[] getRuleNames() {
        return null;
    }

    @Override
    public String getGrammarFileName() {
        return null;
    }
}
