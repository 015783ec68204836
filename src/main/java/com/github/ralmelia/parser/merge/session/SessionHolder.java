package com.github.ralmelia.parser.merge.session;

final class SessionHolder {
    static final DialogHolder INSTANCE = new DialogHolder();
}
