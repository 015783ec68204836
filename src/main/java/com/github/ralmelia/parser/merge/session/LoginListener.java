/*
 * Passes each token straight to SearchEngine.updateSource for its engine. It implements no
 * interface, so callers invoke onToken by name.
 */
package com.github.ralmelia.parser.merge.session;

// Takes the captcha token LoginDialog receives: SearchEngine stores it.
final class LoginListener {
    final SearchEngine engine;

    LoginListener(SearchEngine engine) {
        this.engine = engine;
    }

    public final void onToken(String token) {
        SearchEngine.updateSource(this.engine, token);
    }
}
