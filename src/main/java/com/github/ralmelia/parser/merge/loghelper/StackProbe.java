/*
 * Re-declares getClassContext so that classes in this package can call it.
 */
package com.github.ralmelia.parser.merge.loghelper;

// Reads the classes on the calling thread's stack.
final class StackProbe extends SecurityManager {
	@Override
	protected Class<?>[] getClassContext() {
		return super.getClassContext();
	}
}
