/*
 * Reads the packed lists of a PairIndexBuilder back as triples in SPO order, one list per first
 * component.
 */
package de.cybenix.core.index.triples;

import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongListIterator;

import java.util.Iterator;

public class PairListIterator implements Iterator {
    final PairIndexBuilder pairs;
    private final IdTriple scratch;
    private final Iterator<LongArrayList> listsIterator;
    private final long mask;
    private LongListIterator pairIterator;
    private long lastPair;
    private long subjectIndex;

    public PairListIterator(PairIndexBuilder pairs) {
        this.pairs = pairs;
        // Starts at 1 and is raised before the first list is read, and the subject is subjectIndex
        // minus one, so the first list gives first component 1.
        subjectIndex = 1;
        scratch = new IdTriple();
        listsIterator = pairs.subjectLists.iterator();
        // Sets the low shift bits; for a shift of 20 the object is lastPair & 0xFFFFF and the
        // predicate is lastPair >>> 20.
        mask = (1L << pairs.shift) - 1;
    }

    @Override
    public boolean hasNext() {
        return listsIterator.hasNext() || (pairIterator != null && pairIterator.hasNext());
    }

    public IdTriple nextTriple() {
        if (pairIterator == null || !pairIterator.hasNext()) {
            pairIterator = listsIterator.next().listIterator();
            subjectIndex++;
        }
        // Reordering changes the scratch fields, so the subject is set again for every pair.
        scratch.setSubject(subjectIndex - 1);
        lastPair = pairIterator.nextLong();
        scratch.setPredicate(lastPair >>> pairs.shift);
        scratch.setObject(lastPair & mask);
        TripleOrder.reorder(scratch, pairs.order, TripleOrder.SPO);
        // The same scratch instance is returned every time, so a caller must copy it before
        // calling again.
        return scratch;
    }

    @Override
    public Object next() {
        return nextTriple();
    }
}
