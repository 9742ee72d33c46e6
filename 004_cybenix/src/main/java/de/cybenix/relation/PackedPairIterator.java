/*
 * Iterates a PackedPairList by position, unpacking each entry into left and right through get. The
 * size is captured at construction, so pairs added later are not visited.
 */
package de.cybenix.relation;

import java.util.Iterator;

public class PackedPairIterator implements Iterator {

    private final LongPair pair;
    private final int size;
    private final PackedPairList source;
    private int index;
    final PackedPairList owner;


    public PackedPairIterator(PackedPairList owner, PackedPairList source) {
        this.owner = owner;
        this.pair = new LongPair();
        this.index = 0;
        this.size = source.size();
        this.source = source;
    }

    @Override
    public boolean hasNext() {
        return index < size;
    }

    /**
     * The same LongPair is returned every time; copy its values before the next call.
     */
    public LongPair nextPair() {
        pair.left = source.get(index, true);
        pair.right = source.get(index, false);
        index++;
        return pair;
    }

    @Override
    public Object next() {
        return nextPair();
    }
}
