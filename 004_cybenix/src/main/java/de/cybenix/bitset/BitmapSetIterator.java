package de.cybenix.bitset;

import java.util.Iterator;

/**
 * Iterates the members of a SubBitmapSet by rank, fetching one value ahead so that hasNext is a
 * plain sentinel check.
 */
public class BitmapSetIterator implements Iterator {

    private final SubBitmapSet set;
    private long index = 1;
    private long bit = 0;

    public BitmapSetIterator(SubBitmapSet set) {
        this.set = set;
        // Fetches the first value. The 0 that this call returns is discarded.
        advance();
    }

    private long nextValue;
    private long current;

    @Override
    public boolean hasNext() {
        // valueAt gives -1 once select moves past the bitmap, and that ends the iteration.
        return nextValue != -1;
    }

    public Long advance() {
        current = nextValue;
        bit = set.select(index++);
        nextValue = set.valueAt(bit);
        return current;
    }

    public long lastId() {
        return this.bit-1;
    }

    @Override
    public Object next() {
        return advance();
    }

}
