/*
 * Turns strings into Base64 text and back, with UTF-8 used for the bytes in both directions, so
 * decoding an encoded string returns the original string.
 */
package de.cybenix.utils.serialization.encoderdecoder;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Base64StringEncoderDecoder implements StringEncoderDecoder {

  private final Base64.Encoder encoder;
  private final Base64.Decoder decoder;

  public Base64StringEncoderDecoder(Base64.Encoder encoder, Base64.Decoder decoder) {
    this.encoder = encoder;
    this.decoder = decoder;
  }

  /**
   * The URL-safe alphabet uses '-' and '_' instead of '+' and '/', and the encoder still adds '='
   * padding.
   */
  public static Base64StringEncoderDecoder createUrlEncoderDecoder() {
    return new Base64StringEncoderDecoder(Base64.getUrlEncoder(), Base64.getUrlDecoder());
  }

  @Override
  public String encode(String str) {
    return encoder.encodeToString(str.getBytes(StandardCharsets.UTF_8));
  }

  @Override
  public String decode(String cipher) {
    return new String(decoder.decode(cipher), StandardCharsets.UTF_8);
  }
}
