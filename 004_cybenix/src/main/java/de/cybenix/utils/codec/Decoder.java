/*
 * Contract that maps an encoded value back to a decoded value of the same type.
 */
package de.cybenix.utils.codec;

public interface Decoder<T> {
    T decode(T encoded);
}
