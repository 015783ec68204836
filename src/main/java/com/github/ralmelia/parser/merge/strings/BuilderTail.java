package com.github.ralmelia.parser.merge.strings;

public class BuilderTail extends com.github.ralmelia.parser.merge.session.TextAppender {
}
