/*
 * It is a Callable, so whoever runs it gets loadSession's AuthToken as the result, and any
 * exception from loadSession passes straight out of call.
 */
package com.github.ralmelia.parser.merge.session;

import com.github.ralmelia.parser.merge.drive.AuthToken;

import java.util.concurrent.Callable;

// Called by LoginDialog when the drive rejects the session: SearchEngine logs in again.
final class RetryCallback implements Callable<AuthToken> {
    final SearchEngine engine;

    RetryCallback(SearchEngine engine) {
        this.engine = engine;
    }

    @Override
    public final AuthToken call() throws Exception {
        return SearchEngine.loadSession(this.engine);
    }
}
