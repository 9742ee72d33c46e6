/*
 * Fixes the generic decoder contract to strings, for string codecs.
 */
package de.cybenix.utils.codec;

public interface StringDecoder extends Decoder<String> {
}
