/*
 * Contract that maps a value to an encoded form of the same type.
 */
package de.cybenix.utils.codec;

public interface Encoder<T> {
    T encode(T decoded);
}
