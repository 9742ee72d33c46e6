/*
 * Turns each key from an iterator into an IdTriple read from a BitmapTriples index. The key picks
 * the object directly, a rank count maps it to the predicate's position, and a second rank count
 * gives the subject as a one-based offset past the index base. Sequences are fetched once in init,
 * and one IdTriple is overwritten on every call.
 */
package de.cybenix.index;

import de.cybenix.core.index.triples.BitmapTriples;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.bitvector.CompactIntSequence;
import de.cybenix.bitvector.RankSelect;

import java.util.Iterator;

public class TripleIterator implements Iterator<IdTriple> {

    private final BitmapTriples index;
    private final Iterator<Integer> keyIterator;
    private int key, objectStart, objectLength;
    private long tripleCount;

    private RankSelect objectOffsets;
    private RankSelect subjectOffsets;
    private CompactIntSequence objectValues;
    private CompactIntSequence subjectValues;

    /**
     * Returned by every call and overwritten by the next, so callers must copy values they keep.
     */
    private final IdTriple triple = new IdTriple();

    public TripleIterator(BitmapTriples index, Iterator<Integer> subjects) {
        this.index = index;
        this.keyIterator = subjects;

        init();
    }

    private void init() {

        tripleCount = index.getBaseOffset();
        objectOffsets = index.getFirstBits();
        subjectOffsets = index.getSecondBits();
        objectValues = index.getFirstBitmap();
        subjectValues = index.getSecondBitmap();
    }

    @Override
    public boolean hasNext() {
        return keyIterator.hasNext();
    }

    public IdTriple nextTriple() {
        key = keyIterator.next();

        triple.setObject(subjectValues.get(key));

        // Key 0 avoids asking rank1 for position -1; otherwise, if subjectOffsets.rank1(6) is 3,
        // key 7 reads the predicate at position 3.
        if (key == 0) {
            objectStart = 0;
            triple.setPredicate(objectValues.get(0));
        } else {
            objectStart = (int) subjectOffsets.rank1(key - 1);
            triple.setPredicate(objectValues.get(objectStart));
        }

        if (objectStart == 0) {
            triple.setSubject(tripleCount + 1);
        } else {
            objectLength = (int) objectOffsets.rank1(objectStart - 1);
            triple.setSubject(tripleCount + objectLength + 1);
        }

        return triple;
    }

    public long getKey() {
        return key;
    }

    @Override
    public IdTriple next() {
        return nextTriple();
    }
}
