/*
 * Combines an object-graph encoder and decoder with direct encoding and decoding of a single
 * string.
 */
package de.cybenix.utils.serialization;

import de.cybenix.utils.serialization.encoderdecoder.Decoder;
import de.cybenix.utils.serialization.encoderdecoder.Encoder;

public interface RecursiveStringEncoderDecoder extends Encoder<Object>, Decoder<Object> {
    String encodeString(String value);

    String decodeString(String value);
}
