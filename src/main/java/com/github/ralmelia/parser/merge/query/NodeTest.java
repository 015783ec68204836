/*
 * The contract for the operations: apply maps a scope to an Attribute, and name identifies the
 * test.
 */
package com.github.ralmelia.parser.merge.query;

// A node test: turns the elements of a scope into their values; found by its name.
public interface NodeTest {
    Attribute apply(ElementScope scope);

    String name();
}
