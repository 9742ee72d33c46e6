/*
 * Converts text to and from Base64 by encoding its UTF-8 bytes with the given encoder and decoding
 * back through the given decoder, so one object handles both directions.
 */
package de.cybenix.utils.codec;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Base64Codec implements Codec{
   
    private final Base64.Encoder encoder;
    private final Base64.Decoder decoder;

    public Base64Codec(Base64.Encoder encoder, Base64.Decoder decoder) {
        this.encoder = encoder;
        this.decoder = decoder;
    }
    
    /**
     * @return a new URL/filename-safe base64 codec
     */
    public static Base64Codec createUrlSafe(){
        // The URL variant uses '-' and '_' in place of '+' and '/', so encoded text can sit in
        // paths and file names.
        return new Base64Codec(Base64.getUrlEncoder(), Base64.getUrlDecoder());
    }

    @Override
    public String encode(String decoded) {
        return encoder.encodeToString(decoded.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String decode(String encoded) {
        return new String(decoder.decode(encoded), StandardCharsets.UTF_8);
    }
    
}
