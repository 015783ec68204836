/*
 * Holds the single DialogHolder, which is created once when this class is first initialized.
 */
package com.github.ralmelia.parser.merge.session;

final class DialogHolderHolder {
    static final DialogHolder INSTANCE = new DialogHolder();
}
