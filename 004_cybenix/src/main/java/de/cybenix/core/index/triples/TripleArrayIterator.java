/*
 * Walks a TripleListBuilder's per-subject lists in index order and unpacks each long into
 * predicate and object, taking the subject from the list position.
 */
package de.cybenix.core.index.triples;

import de.cybenix.util.BitMath;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.Iterator;

public class TripleArrayIterator implements Iterator {
    final LongArrayList[] lists;
    long listIndex;
    final long mask;
    Iterator<Long> pairIterator;
    long lastPair;
    final IdTriple current;
    final TripleListBuilder owner;

    public TripleArrayIterator(TripleListBuilder owner, LongArrayList[] lists) {
        this.owner = owner;
        // Starts at -1 so that the advanceList call in the constructor moves to list 0, which
        // gives subject owner.subjectOffset.
        this.listIndex = -1;
        this.lists = lists;
        mask = BitMath.shiftedLowMask(0, 32);
        current = new IdTriple(0, 0, 0);
        advanceList();
    }

    @Override
    public boolean hasNext() {
        return pairIterator.hasNext() || listIndex < lists.length - 1;
    }

    public IdTriple nextTriple() {
        if (!pairIterator.hasNext()) {
            advanceList();
        }
        lastPair = pairIterator.next();
        current.setObject(mask & lastPair);
        // The predicate is the upper 32 bits, while the object is read through mask.
        current.setPredicate(lastPair >>> 32);
        // Returns the one shared IdTriple, which the next call overwrites.
        return current;
    }

    private void advanceList() {
        listIndex++;
        pairIterator = lists[(int)listIndex].iterator();
        current.setSubject(owner.subjectOffset + listIndex);
    }

    @Override
    public Object next() {
        return nextTriple();
    }
}
