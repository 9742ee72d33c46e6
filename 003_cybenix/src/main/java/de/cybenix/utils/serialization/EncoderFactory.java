/*
 * Static factories that assemble the encoders. The default string codec is the URL variant of
 * Base64StringEncoderDecoder. The recursive variants wrap a string codec so that it is applied to
 * @Base64 fields of the objects reached, and getters are followed only into objects assignable to
 * typesToTraverse.
 */
package de.cybenix.utils.serialization;

import de.cybenix.utils.serialization.encoderdecoder.Base64StringEncoderDecoder;
import de.cybenix.utils.serialization.encoderdecoder.StringEncoderDecoder;

public class EncoderFactory {
    public static Base64StringEncoderDecoder createDefaultBase64StringEncoderDecoder() {
        return Base64StringEncoderDecoder.createUrlEncoderDecoder();
    }

    public static RecursiveStringEncoderDecoder createRecursiveStringEncoderDecoder(Class<?> typesToTraverse, StringEncoderDecoder encoderDecoder){
      return RecursiveStringEncoderDecoderImpl.create(typesToTraverse,encoderDecoder);
    }

    public static RecursiveStringEncoderDecoder createRecursiveDefaultBase64StringEncoderDecoder(Class<?> typesToTraverse) {
        return createRecursiveStringEncoderDecoder(typesToTraverse,createDefaultBase64StringEncoderDecoder());
    }
}
