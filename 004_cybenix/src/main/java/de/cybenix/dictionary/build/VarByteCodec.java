package de.cybenix.dictionary.build;

import it.unimi.dsi.fastutil.BigList;

public class VarByteCodec {

  /**
   * Writes the value in groups of 7 bits, least significant group first; the last byte has its high bit set.
   */
  public static void writeVarLong(BigList<Byte> list, long value) {
    // Zero is accepted and written as the single byte 0x80.
    if(value < 0) throw new IllegalArgumentException(
      "Values for variable byte encoding must be positive. Provided: " + value
    );
    // For example, 300 is written as 0x2C (300 & 0x7F), then 0x82 (300 >>> 7 = 2, with the end bit
    // set).
    while(value > 0x7F) {
      list.add((byte)(value & 0x7F));
      value >>>= 7;
    }

    list.add((byte)(value | 0x80));
  }

  /**
   * @return The decoded value and the number of bytes read.
   */
  public static LongIntPair readVarLong(BigList<Byte> list, long position) {
    int bits = 0;
    long result = 0;
    int length = 0;
    int current;
    do {
      current = Byte.toUnsignedInt(list.get(position++));
      ++length;
      result |= ((long)(current & 0x7F)) << bits;
      bits += 7;
    }
    while((current & 0x80) == 0);

    return new LongIntPair(result, length);
  }
}
