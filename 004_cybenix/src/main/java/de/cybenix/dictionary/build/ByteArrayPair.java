/*
 * Holds a byte array, stored by reference without copying, alongside a separate int length in
 * final fields.
 */
package de.cybenix.dictionary.build;

public class ByteArrayPair {

  private final byte[] bytes;
  private final int length;

  public ByteArrayPair(final byte[] bytes, final int length) {
    this.bytes = bytes;
    this.length = length;
  }

  public byte[] getBytes() {
    return this.bytes;
  }

  public int getLength() {
    return this.length;
  }

}
