package com.github.ralmelia.parser.merge.token;

public class TokenAppender extends com.github.ralmelia.parser.merge.session.TextAppender {
}
