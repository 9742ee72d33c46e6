/*
 * Narrows the generic encode contract to String input and output.
 */
package de.cybenix.utils.serialization.encoderdecoder;

public interface StringEncoder extends Encoder<String> {

}
