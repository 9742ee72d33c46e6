/*
 * Maps each index from a supplied iterator to a triple built from a TripleStore's compact arrays
 * and bit sequences. init caches the triple count and the columns once, at construction.
 * nextTriple refills and returns one shared Triple2, so a returned triple is overwritten by the
 * next call. hasNext only asks the index iterator.
 */
package de.cybenix.index;

import de.cybenix.rdf.bitmap.triples.Triple2;
import de.cybenix.rdf.bitmap.triples.TripleStore;
import de.cybenix.rdf.compact.BitSequence;
import de.cybenix.rdf.compact.CompactIntArray;

import java.util.Iterator;

// iterate over all triples given an iterator over subject indexes
public class IdTripleIterator implements Iterator {

    private final TripleStore tripleStore;
    private final Iterator<Integer> idIterator;

    private int subjectIndex, predicateIndex, objectIndex;
    private long baseOffset;
    private BitSequence predicateEnds, subjectEnds;
    private CompactIntArray predicateValues, subjectValues;
    private final Triple2 triple = new Triple2();

    public IdTripleIterator(TripleStore tripleStore, Iterator<Integer> idIterator) {
        this.tripleStore = tripleStore;
        this.idIterator = idIterator;
        init();
    }

    private void init() {
        baseOffset = tripleStore.getTripleCount();
        predicateEnds = tripleStore.getPredicateEnds();
        subjectEnds = tripleStore.getSubjectEnds();
        predicateValues = tripleStore.getPredicateValues();
        subjectValues = tripleStore.getSubjectValues();
    }

    @Override
    public boolean hasNext() {
        return idIterator.hasNext();
    }

    public Triple2 nextTriple() {
        subjectIndex = idIterator.next();
        triple.setSubject(subjectValues.get(subjectIndex));
        // Index 0 has no preceding entry to select, so its predicate is read at position 0. Any
        // other index takes its position from selecting on subjectEnds with subjectIndex - 1.
        if (subjectIndex == 0) {
            predicateIndex = 0;
            triple.setPredicate(predicateValues.get(0));
        } else {
            predicateIndex = (int) subjectEnds.select(subjectIndex - 1);
            triple.setPredicate(predicateValues.get(predicateIndex));
        }
        // The object is not read from a value array but derived as triple count + position + 1.
        // For 100 triples and objectIndex 5 this gives 106, and predicate position 0 gives 101.
        if (predicateIndex == 0) {
            triple.setObject(baseOffset + 1);
        } else {
            objectIndex = (int) predicateEnds.select(predicateIndex - 1);
            triple.setObject(baseOffset + objectIndex + 1);
        }

        return triple;
    }

    public long getSubjectIndex() {
        return subjectIndex;
    }

    @Override
    public Object next() {
        return nextTriple();
    }
}
