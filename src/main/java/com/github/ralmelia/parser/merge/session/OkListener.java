/*
 * Routes the OK click to its owner's dismiss-and-post operation. The owner must be the class that
 * the action code names, or the cast throws.
 */
package com.github.ralmelia.parser.merge.session;

import android.content.DialogInterface;

// OK of a confirmation: the owner's dismiss-and-post.
final class OkListener implements DialogInterface.OnClickListener {
    final Object owner;
    final String message;
    final int action;

    OkListener(Object owner, String message, int action) {
        this.owner = owner;
        this.message = message;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0:
                DialogHolder.dismissAndRun((DialogHolder) this.owner, this.message);
                break;
            case 1:
                SessionManager.displayResultImmediate((SessionManager) this.owner, this.message);
                break;
            // Any code other than 0 and 1 treats owner as a SourceParser.
            default:
                SourceParser.dismissAndNotify((SourceParser) this.owner, this.message);
        }
    }
}
