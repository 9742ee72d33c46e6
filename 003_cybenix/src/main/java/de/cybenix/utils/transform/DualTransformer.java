/*
 * Uses one codec for both directions: transform runs the codec's encode over annotated fields of
 * an object graph, invert runs its decode, and encode and decode apply the codec to a single
 * string. Objects are changed in place by the underlying AnnotatedFieldTransformer instances,
 * which share the same mask.
 */
package de.cybenix.utils.transform;

import de.cybenix.utils.codec.StringCodec;

public class DualTransformer implements StringTransformer {

  private final AnnotatedFieldTransformer objectEncoder;
  private final AnnotatedFieldTransformer objectDecoder;
  private final StringCodec stringCodec;

  DualTransformer(
      AnnotatedFieldTransformer objectEncoder,
      AnnotatedFieldTransformer objectDecoder,
      StringCodec stringCodec
  ) {
    this.objectEncoder = objectEncoder;
    this.objectDecoder = objectDecoder;
    this.stringCodec = stringCodec;
  }

  public static DualTransformer of(Class<?> mask, StringCodec coder) {
    // The same codec acts as encoder and decoder, so invert undoes transform only where the
    // codec's decode reverses its encode.
    return new DualTransformer(
        AnnotatedFieldTransformer.fromStringTransformer(mask, coder),
        AnnotatedFieldTransformer.fromDualTransformer(mask, coder),
        coder
    );
  }

  @Override
  public Object transform(Object arg) {
    return objectEncoder.transform(arg);
  }

  @Override
  public Object invert(Object arg) {
    return objectDecoder.transform(arg);
  }

  @Override
  public String encode(String arg) {
    return stringCodec.encode(arg);
  }

  @Override
  public String decode(String arg) {
    return stringCodec.decode(arg);
  }

}
