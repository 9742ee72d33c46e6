/*
 * Contract for a decode step whose input and result share type T.
 */
package de.cybenix.utils.serialization.encoderdecoder;

public interface Decoder<T> {

  T decode(T source);

}
