/*
 * Fixes the generic encoder contract to strings, for string codecs.
 */
package de.cybenix.utils.codec;

public interface StringEncoder extends Encoder<String> {
}
