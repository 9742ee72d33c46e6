/*
 * Narrows the generic decode contract to String input and output.
 */
package de.cybenix.utils.serialization.encoderdecoder;

public interface StringDecoder extends Decoder<String> {

}
