package de.cybenix.bitvector;

import java.util.Iterator;

/**
 * Iterator over all the bits in a long.
 */
public class LongBitIterator implements Iterator {

    byte position = 0; //will be at most 64.
    long bits;

    public LongBitIterator(long bits) {
        this.bits = bits;
    }

    @Override
    public boolean hasNext() {
        return position < 64;
    }

    /**
     * Returns the bits from the least significant upward, advancing position by one per call.
     */
    public Boolean nextBit() {
        return (bits & 1L << position++) != 0;
    }

    @Override
    public Object next() {
        return nextBit();
    }

}
