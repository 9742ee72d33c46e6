package de.cybenix.index.posting;

import java.util.PrimitiveIterator;

/**
 * A PrimitiveIterator over a set implemented as a zero-terminated range of values.
 */
class PostingIterator implements PrimitiveIterator.OfLong {
    private long position;
    final PostingIndex owner;

    public PostingIterator(PostingIndex owner, long position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public long nextLong() {
        // This does not check for the terminator, so callers must stop when hasNext returns false.
        return owner.values.get(position++);
    }

    @Override
    public boolean hasNext() {
        // The 0 written by addSet ends the set.
        return owner.values.get(position) != 0;
    }


}
