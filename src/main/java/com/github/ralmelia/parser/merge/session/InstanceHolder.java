/*
 * Eager SessionSpider and SearchEngine singletons, built when this holder class initializes.
 */
package com.github.ralmelia.parser.merge.session;

final class InstanceHolder {
    static final SessionSpider INSTANCE = new SessionSpider();
    static final SearchEngine instance = new SearchEngine();
}
