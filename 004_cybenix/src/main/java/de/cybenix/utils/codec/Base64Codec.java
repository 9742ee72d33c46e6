/*
 * Converts strings to and from Base64 text. Encoding takes the string's UTF-8 bytes and passes
 * them to the injected encoder, and decoding reverses this with the injected decoder.
 */
package de.cybenix.utils.codec;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Base64Codec implements StringCodec {

    private final Base64.Encoder encoder;
    private final Base64.Decoder decoder;

    public Base64Codec(Base64.Encoder encoder, Base64.Decoder decoder) {
        this.encoder = encoder;
        this.decoder = decoder;
    }

    @Override
    public String encode(String decoded) {
        return encodeString(decoded);
    }

    @Override
    public String decode(String encoded) {
        return decodeString(encoded);
    }

    /**
     * Uses the URL-safe alphabet, so the output contains '-' and '_' where the basic alphabet has
     * '+' and '/'.
     */
    public static Base64Codec getInstance() {
        return new Base64Codec(Base64.getUrlEncoder(),Base64.getUrlDecoder());
    }

    public String encodeString(String s) {
        return encoder.encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    public String decodeString(String s) {
        return new String(decoder.decode(s),StandardCharsets.UTF_8);
    }
}
