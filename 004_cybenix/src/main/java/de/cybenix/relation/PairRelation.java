/*
 * Keeps pairs of longs in one CompactIntSequence as alternating left and right entries, whose
 * width comes from BitMath.bitLength of the largest expected value. Pairs can be read back as
 * Pair2 objects or as packed longs.
 */
package de.cybenix.relation;

import de.cybenix.bitvector.CompactIntSequence;
import de.cybenix.util.BitMath;

import it.unimi.dsi.fastutil.longs.LongIterator;

import java.util.Iterator;

public class PairRelation {

    CompactIntSequence store;

    private PairRelation() {
    }

    public PairRelation(long maxValue) {
        store = new CompactIntSequence(BitMath.bitLength(maxValue));
    }

    public void addPair(long x, long y) {
        store.add(x);
        store.add(y);
    }

    public void seal() {
        store.optimize();
    }

    public Iterator<Pair2> iterator() {
        return new PairIterator(this);
    }

    public LongIterator longIterator() {
        return new CombinedLongIterator(this);
    }

    public long size() {
        // There are two stored entries per pair, so 3 pairs give getSize 6 and size 3.
        return store.getSize() / 2;
    }

    public String toString() {

        StringBuilder string = new StringBuilder();
        iterator().forEachRemaining(pair -> string.append(pair.toString() + " "));
        return string.toString();
    }


}
