/*
 * Entry points that build a StringTransformer for a mask class, either with a given codec or with
 * the codec returned by Base64Codec.getInstance.
 */
package de.cybenix.utils.transform;

import de.cybenix.utils.codec.Base64Codec;
import de.cybenix.utils.codec.StringCodec;

public class Transformers {

  public static Base64Codec defaultConfig() {
    return Base64Codec.getInstance();
  }

  public static StringTransformer create(Class<?> mask, StringCodec coder) {
    return DualTransformer.of(mask, coder);
  }

  public static StringTransformer createDefault(Class<?> mask) {
    // Equivalent to create with the result of defaultConfig, so both directions use that one
    // codec.
    return create(mask, defaultConfig());
  }
}
