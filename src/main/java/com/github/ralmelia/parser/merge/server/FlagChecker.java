/*
 * Compares two request method codes for plain equality; there is no mapping or range check.
 */
package com.github.ralmelia.parser.merge.server;

public final class FlagChecker {
    // whether a request method code (ProxyRequest.getMethod: GET = 1, POST = 3) is the one expected
    public static boolean matches(int expected, int method) {
        return expected == method;
    }
}
