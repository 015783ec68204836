/*
 * Logger that discards every message and reports a fixed decoded name; INSTANCE is the shared
 * instance that DelegatingLogger uses when silent.
 */
package com.github.ralmelia.parser.merge.loghelper;

import com.github.ralmelia.spider.merge.TextCodec;

public final class NullLogger extends BaseLogger {
	protected NullLogger() {
	}

	@Override
	public final void log(String message, Exception exception) {
	}


	@Override
	public final String getName() {
		return TextCodec.decode("");
	}

	public static final NullLogger INSTANCE = new NullLogger();
}
