/*
 * Joins the string decoder and string encoder contracts into one two-way string codec.
 */
package de.cybenix.utils.codec;

public interface StringCodec extends StringDecoder, StringEncoder {
}
