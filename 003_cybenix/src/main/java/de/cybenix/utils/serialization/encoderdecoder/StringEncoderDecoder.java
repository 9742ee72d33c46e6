/*
 * Joins string encoding and decoding into one contract, implemented together.
 */
package de.cybenix.utils.serialization.encoderdecoder;

public interface StringEncoderDecoder extends StringEncoder, StringDecoder {

}
