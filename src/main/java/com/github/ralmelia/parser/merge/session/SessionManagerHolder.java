/*
 * Holds the single SessionManager, created once when this class initializes.
 */
package com.github.ralmelia.parser.merge.session;

final class SessionManagerHolder {
    static final SessionManager INSTANCE = new SessionManager();
}
