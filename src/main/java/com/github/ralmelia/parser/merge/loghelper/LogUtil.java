/*
 * Static helpers that print to standard error, plus getCallerClass, which finds the class that
 * called into LogUtil by scanning a StackProbe's class context. The probe is created at most once
 * and cached in static fields. If creating it failed, getCallerClass returns null from then on.
 */
package com.github.ralmelia.parser.merge.loghelper;

import com.github.ralmelia.spider.merge.TextCodec;

public final class LogUtil {
	private LogUtil() {
	}

	public static final void logInfo(String message) {
		System.err.println(TextCodec.decode("") + message);
	}

	public static final void logError(String message, Throwable t) {
		System.err.println(message);
		System.err.println(TextCodec.decode(""));
		// The stack trace is printed by Throwable.printStackTrace, which writes to standard error
		// after the two lines above.
		t.printStackTrace();
	}

	public final static Class<?> getCallerClass() {
		int callerIndex = 0;
		StackProbe stackProbe1 = (LogUtil.stackProbe == null) ? LogUtil.stackProbe = getStackProbe() : LogUtil.stackProbe;
		if (stackProbe1 == null) {
			return null;
		}
		Class<? extends Object> stackClasses[] = stackProbe1.getClassContext();
		final String thisClassName = LogUtil.class.getName();

		int i = 0;
		boolean seenThisClass = false;

		while (i < stackClasses.length) {
			final String thisClass = stackClasses[i].getName();
			if (thisClassName.equals(thisClass)) {
				seenThisClass = true;
				break;
			}
			i++;
		}

		// Fails when LogUtil is absent, or when its frame has fewer than two frames after it. For
		// example, LogUtil at index 1 of a three-entry context gives 1 + 2 >= 3, so the method
		// throws.
		if (!seenThisClass || (i + 2 >= stackClasses.length)) {
			throw new IllegalStateException(TextCodec.decode(""));
		}

		// The wanted class sits two frames past this one on the stack.
		callerIndex = i + 2;
		return stackClasses[callerIndex];
	}

	private final static StackProbe getStackProbe() {
		if (probeFailed) {
			return null;
		}
		StackProbe stackProbe1 = null;
		try {
			stackProbe1 = new StackProbe();
		} catch (SecurityException e) {
		}
		LogUtil.stackProbe = stackProbe1;
		// Set after any attempt, success or not, so creation is tried only once. A probe that
		// could not be built leaves stackProbe null, and every later call returns null.
		probeFailed = true;
		return stackProbe1;
	}

	private static StackProbe stackProbe = null;
	private static boolean probeFailed = false;
}
