/*
 * Turns each key drawn from an iterator into a four-part OrderedQuad read from an OrderedIndex.
 * The index's sequences and rank structures are fetched once in init. nextTriple then climbs three
 * levels, from key to object position to predicate position, each step mapping a position in one
 * level to a position in the next with a rank count. The last count gives the subject as an offset
 * from the index's base. One OrderedQuad is reused across calls.
 */
package de.cybenix.index;

import de.cybenix.bitmap.quad.OrderedIndex;
import de.cybenix.bitmap.quad.OrderedQuad;
import de.cybenix.index.iter.SizedTripleIterator;
import de.cybenix.bitvector.CompactIntSequence;
import de.cybenix.bitvector.RankSelect;

import java.util.Iterator;

/**
 * Retrieves the triples of an {@link OrderedIndex} addressed by an iterator over keys.
 */
public class CacheTripleIterator implements SizedTripleIterator {

    private final OrderedIndex cache;
    private final Iterator<Integer> keyIterator;
    private int key, subjectValue, objectStart, objectLength;
    private long tripleCount;

    private RankSelect objectOffsets;
    private RankSelect subjectOffsets;
    private RankSelect keyOffsets;
    private CompactIntSequence objectValues;
    private CompactIntSequence subjectValues;
    private CompactIntSequence keyValues;

    /**
     * Returned by every nextTriple call and overwritten by the next one, so callers must copy any
     * values they keep.
     */
    private final OrderedQuad triple = new OrderedQuad();

    public CacheTripleIterator(OrderedIndex cache, Iterator<Integer> subjects) {
        this.cache = cache;
        this.keyIterator = subjects;

        init();
    }

    private void init() {
        tripleCount = cache.getBaseOffset();
        objectOffsets = cache.getFirstBits();
        subjectOffsets = cache.getSecondBits();
        keyOffsets = cache.getBlock();
        objectValues = cache.getFirstBitmap();
        subjectValues = cache.getSecondBitmap();
        keyValues = cache.getIndex();
    }

    @Override
    public boolean hasNext() {
        return keyIterator.hasNext();
    }

    public OrderedQuad nextTriple() {
        key = keyIterator.next();

        triple.setFourth(keyValues.get(key));

        // Key 0 is handled apart so rank1 is never asked for position -1; otherwise, if
        // keyOffsets.rank1(4) is 2, key 5 reads subjectValues at position 2.
        if (key == 0) {
            subjectValue = 0;
            triple.setObject(subjectValues.get(0));
        } else {
            subjectValue = (int) keyOffsets.rank1(key - 1);
            triple.setObject(subjectValues.get(subjectValue));
        }

        if (subjectValue == 0) {
            objectStart = 0;
            triple.setPredicate(objectValues.get(0));
        } else {
            objectStart = (int) subjectOffsets.rank1(subjectValue - 1);
            triple.setPredicate(objectValues.get(objectStart));
        }

        // The subject is one-based past the base offset: with base 100 and objectStart 0 it is
        // 101.
        if (objectStart == 0) {
            triple.setSubject(tripleCount + 1);
        } else {
            objectLength = (int) objectOffsets.rank1(objectStart - 1);
            triple.setSubject(tripleCount + objectLength + 1);
        }

        return triple;
    }

    public long getSubject() {
        return subjectValue;
    }

    public long getKey() {
        return key;
    }

    @Override
    public long size() {
        return keyValues.getSize();
    }

    @Override
    public OrderedQuad next() {
        return nextTriple();
    }
}
