/*
 * Runnable that picks by action code: 0 applies a Map through DialogHolder.fetchAndApply, and any
 * other code passes a String to SourceParser.dismissAndRunLater.
 */
package com.github.ralmelia.parser.merge.session;

import java.util.Map;

public final class LoadTask implements Runnable {
    public final Object owner;
    public final Object value;
    public final int action;

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                // The Map is raw, so its key and value types are not checked here.
                DialogHolder.fetchAndApply((DialogHolder) this.owner, (Map) this.value);
                break;
            default:
                SourceParser.dismissAndRunLater((SourceParser) this.owner, (String) this.value);
        }
    }

    public LoadTask(Object owner, Object value, int action) {
        this.owner = owner;
        this.value = value;
        this.action = action;
    }
}
