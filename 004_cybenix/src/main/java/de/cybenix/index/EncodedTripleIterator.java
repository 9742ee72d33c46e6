/*
 * Decodes a list of packed longs into triples that share one fixed term. The constructor writes
 * the fixed term into the first role once. Each nextTriple then splits the next long into a high
 * part for the second role and a low part of secondShift bits for the third role, writing both
 * into one reused IdTriple.
 */
package de.cybenix.index;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.util.TripleUtils;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.Iterator;

public class EncodedTripleIterator implements Iterator {

    final long predicate;
    final Iterator<Long> values;
    final byte firstShift, secondShift;
    final IdTriple triple;
    long current;
    final long secondMask;
    final TripleRole firstOrder, secondOrder, thirdOrder;

    public EncodedTripleIterator(long predicate, LongArrayList keys, byte firstShift, byte secondShift, TripleRole firstOrder, TripleRole secondOrder, TripleRole thirdOrder) {
        this.predicate = predicate;
        this.values = keys.iterator();
        this.firstShift = firstShift;
        this.secondShift = secondShift;
        this.firstOrder = firstOrder;
        this.secondOrder = secondOrder;
        this.thirdOrder = thirdOrder;
        // Low-bit mask: a shift of 32 gives 2^32 - 1, which keeps the lower half of each value.
        this.secondMask = (1L << this.secondShift) - 1;
        this.triple = new IdTriple(0, 0, 0);
        TripleUtils.setTermId(firstOrder, triple, this.predicate);
    }

    @Override
    public boolean hasNext() {
        return values.hasNext();
    }

    public IdTriple nextTriple() {
        // With secondShift 32, the value 8589934599 yields 2 for the second role and 7 for the
        // third.
        this.current = values.next();
        TripleUtils.setTermId(secondOrder, triple, this.current >>> secondShift);
        TripleUtils.setTermId(thirdOrder, triple, this.secondMask & this.current);
        // The same instance comes back on every call, so a caller that wants to keep a triple must
        // copy its IDs.
        return this.triple;
    }

    /**
     * Returns the next element in the iteration.
     *
     * @return the next element in the iteration
     * @throws NoSuchElementException if the iteration has no more elements
     */
    @Override
    public Object next() {
        return this.nextTriple();
    }
}
