/*
 * Holds the single SourceParser, created once when this class initializes.
 */
package com.github.ralmelia.parser.merge.session;

final class SourceParserHolder {
    static final SourceParser instance = new SourceParser();
}
