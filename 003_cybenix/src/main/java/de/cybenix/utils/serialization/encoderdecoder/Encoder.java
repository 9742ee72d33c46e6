/*
 * Contract for an encode step whose input and result share type T.
 */
package de.cybenix.utils.serialization.encoderdecoder;

public interface Encoder<T> {

  T encode(T source);

}
