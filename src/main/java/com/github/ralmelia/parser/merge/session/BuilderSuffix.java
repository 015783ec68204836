/*
 * Declares nothing of its own, so Decoder's static decode-and-append helpers can be called under
 * this name.
 */
package com.github.ralmelia.parser.merge.session;

public class BuilderSuffix extends Decoder {
}
