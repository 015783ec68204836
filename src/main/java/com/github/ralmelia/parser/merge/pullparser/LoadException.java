/*
 * Checked exception for parser factory loading. When built from another exception, it folds that
 * exception's text into its message and keeps it in its own field, and printStackTrace then prints
 * the message followed by that exception's trace.
 */
package com.github.ralmelia.parser.merge.pullparser;

import com.github.ralmelia.spider.merge.TextCodec;

public final class LoadException extends Exception {
    /**
     * Set only by the exception-taking constructor and read only by printStackTrace below.
     */
    protected Throwable cause;

    public LoadException(Exception cause) {
        // The message joins two prefix constants, a decoded label and the cause's toString.
        super(new StringBuffer().append(EXCEPTION_PREFIX).append(EXCEPTION_DETAILS_PREFIX).append(new StringBuffer(TextCodec.decode("")).append(cause).toString()).toString());
        this.cause = cause;
    }

    public LoadException(String message) {
        super(message);
    }

    @Override
    public final void printStackTrace() {
        if (this.cause == null) {
            super.printStackTrace();
            return;
        }
        // Holding the System.err lock keeps the message line and the cause's trace together for
        // other code that also locks System.err.
        synchronized (System.err) {
            System.err.println(new StringBuffer().append(this.getMessage()).append(TextCodec.decode("")).toString());
            this.cause.printStackTrace();
        }
    }

    private static final String EXCEPTION_PREFIX = "";
    private static final String EXCEPTION_DETAILS_PREFIX = "";
}
