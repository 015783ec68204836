/*
 * Abstract base for Logger implementations that are also Serializable; its final toString gives
 * the runtime class name followed by a decoded suffix.
 */
package com.github.ralmelia.parser.merge.loghelper;

import com.github.ralmelia.parser.merge.logapi.Logger;
import com.github.ralmelia.spider.merge.TextCodec;

import java.io.Serializable;

public abstract class BaseLogger implements Logger, Serializable {
	@Override
	public final String toString() {
		return getClass().getName().concat(TextCodec.decode(""));
	}
}
