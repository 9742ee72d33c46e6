/*
 * Wraps a UTF-8 byte array as a key whose equality and hash follow the byte contents and whose
 * ordering is CommonPrefix.compareUnsigned over the bytes. The array is stored without copying, so
 * changing it afterwards changes equality and hash.
 */
package de.cybenix.a.c.dictionary;

import de.cybenix.util.CommonPrefix;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Objects of this class represent the UTF-8 representation of a string value.
 */
public class Utf8Bytes implements CharSequence, Comparable {

    private final byte[] bytes;

    public Utf8Bytes(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public int length() {
        // Counts bytes, not characters.
        return bytes.length;
    }

    @Override
    public char charAt(int index) {
        // Returns one byte as a char from 0 to 255, not a decoded character.
        return (char) (bytes[index] & 0xFF);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return null;
    }

    public int compareWith(Utf8Bytes that) {
        return CommonPrefix.compareUnsigned(this.bytes, that.bytes);
    }

    @Override
    public String toString() {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Utf8Bytes that = (Utf8Bytes) o;
        return Arrays.equals(bytes, that.bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    @Override
    public int compareTo(Object o) {
        // Only another Utf8Bytes can be compared; any other type throws ClassCastException.
        return compareWith((Utf8Bytes) o);
    }
}
