/*
 * Collects triples under the first component of a chosen order and packs the other two into one
 * long per triple, for later sorting and reading through PairListIterator.
 */
package de.cybenix.core.index.triples;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.ArrayList;
import java.util.Collections;

public class PairIndexBuilder {

    final ArrayList<LongArrayList> subjectLists;
    final TripleOrder order;
    boolean dirty;
    final IdTriple scratch;
    final byte shift;

    public PairIndexBuilder(TripleOrder order, byte shift) {
        this.order = order;
        subjectLists = new ArrayList<>();
        scratch = new IdTriple();
        this.shift = shift;
    }

    /**
     * Sorting the packed longs orders each list by second, then third component, as long as the
     * third fits below the shift and the packed value stays non-negative.
     */
    public void sortLists() {
        for (LongArrayList list: subjectLists) {
            if (list != null) Collections.sort(list);
        }
    }

    public void add(long s, long p, long o) {
        scratch.setAll(s, p, o);
        TripleOrder.reorder(scratch, TripleOrder.SPO, order);
        // Lists are addressed by the reordered first component minus one, so that component must
        // be at least 1 and its slot must already exist in subjectLists.
        if (subjectLists.get(Math.toIntExact(scratch.getSubject() - 1)) == null) {
            LongArrayList list = new LongArrayList();
            // Predicate in the upper bits, object in the lower bits.
            list.add((scratch.getPredicate() << shift) | scratch.getObject());
            subjectLists.set(Math.toIntExact(scratch.getSubject()-1), list);
        } else {
            subjectLists.get(Math.toIntExact(scratch.getSubject() - 1)).add((scratch.getPredicate() << shift) | scratch.getObject());
        }

        dirty = false;
    }
}
