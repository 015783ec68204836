/*
 * Declares nothing of its own and re-exposes Decoder's static helpers under this name.
 */
package com.github.ralmelia.parser.merge.session;

public class SuffixBuilder extends Decoder {
}
