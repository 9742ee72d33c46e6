/*
 * Holds two walkers built from the same string codec and traverse type. encode walks an object
 * graph and applies the codec's encode to @Base64 fields, and decode does the same with the
 * codec's decode. The string methods call the codec directly. The walkers change the given objects
 * in place and return the same root reference.
 */
package de.cybenix.utils.serialization;

import de.cybenix.utils.serialization.encoderdecoder.StringEncoderDecoder;

public class RecursiveStringEncoderDecoderImpl implements RecursiveStringEncoderDecoder {

    private final StringEncodingClassWalker complexEncoder;
    private final StringEncodingClassWalker complexDecoder;
    private final StringEncoderDecoder stringEncoderDecoder;

    RecursiveStringEncoderDecoderImpl(StringEncodingClassWalker complexEncoder, StringEncodingClassWalker complexDecoder, StringEncoderDecoder stringEncoderDecoder) {
        this.complexEncoder = complexEncoder;
        this.complexDecoder = complexDecoder;
        this.stringEncoderDecoder = stringEncoderDecoder;
    }

    /**
     * Both walkers share stringEncoderDecoder, so decode(encode(x)) restores the field values
     * whenever the codec's decode inverts its encode.
     */
    public static RecursiveStringEncoderDecoderImpl create(Class<?> complexTypesToTraverse, StringEncoderDecoder stringEncoderDecoder) {
        return new RecursiveStringEncoderDecoderImpl(
                StringEncodingClassWalker.createEncoder(complexTypesToTraverse, stringEncoderDecoder),
                StringEncodingClassWalker.createDecoder(complexTypesToTraverse, stringEncoderDecoder),
                stringEncoderDecoder);
    }

    @Override
    public Object encode(Object in) {
        // Returns in itself, now mutated; a null input comes back as null untouched.
        return complexEncoder.walk(in);
    }

    @Override
    public Object decode(Object in) {
        return complexDecoder.walk(in);
    }

    @Override
    public String encodeString(String str) {
        return stringEncoderDecoder.encode(str);
    }

    @Override
    public String decodeString(String str) {
        return stringEncoderDecoder.decode(str);
    }


}
