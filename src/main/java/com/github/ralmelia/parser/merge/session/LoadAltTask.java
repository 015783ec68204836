/*
 * Runnable that runs one of three owner operations later. Owner and value are cast to the types
 * the action code expects.
 */
package com.github.ralmelia.parser.merge.session;

import com.github.ralmelia.parser.merge.download.SegmentDownloader;

import java.io.PipedOutputStream;

public final class LoadAltTask implements Runnable {
    public final Object owner;
    public final Object value;
    public final int action;

    @Override
    public final void run() {
        switch (this.action) {
            case 1:
                SessionManager.displayResultImpl((SessionManager) this.owner, (String) this.value);
                break;
            case 2:
                SourceParser.dismissAndNotifyLater((SourceParser) this.owner, (String) this.value);
                break;
            // Code 0 and any code besides 1 and 2 stream a SegmentDownloader's output into the
            // PipedOutputStream value.
            default:
                SegmentDownloader.streamTo((SegmentDownloader) this.owner, (PipedOutputStream) this.value);
        }
    }

    public LoadAltTask(Object owner, Object value, int action) {
        this.owner = owner;
        this.value = value;
        this.action = action;
    }
}
