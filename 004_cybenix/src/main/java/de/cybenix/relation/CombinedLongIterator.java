/*
 * Walks a PairRelation's flat store two entries at a time, combining each stored pair into one
 * long via LongPairs.pack.
 */
package de.cybenix.relation;

import de.cybenix.util.LongPairs;

import it.unimi.dsi.fastutil.longs.LongIterator;

class CombinedLongIterator implements LongIterator {


    int index;
    final PairRelation owner;

    CombinedLongIterator(PairRelation owner) {
        this.owner = owner;
        this.index = 0;
    }

    @Override
    public boolean hasNext() {
        return index < owner.store.getSize();
    }

    public long nextLong() {
        // Reads index and index+1, relying on the alternating left, right layout that addPair
        // writes.
        long n = LongPairs.pack(owner.store.get(index), owner.store.get(index + 1));
        index += 2;
        return n;
    }
}
