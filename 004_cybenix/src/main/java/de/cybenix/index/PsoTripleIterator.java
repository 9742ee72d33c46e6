/*
 * Walks a PredicateIndex bitmap by bitmap, producing for each key one IdTriple per object stored
 * for that key. The predicate is the one-based bitmap number. The subject is a rank count on the
 * store's first bits plus the triple count. Objects are read between two select positions of the
 * store's second bits. Three nested cursors (bitmap, key, object) carry the state, and one
 * IdTriple is reused for every result.
 */
package de.cybenix.index;

import de.cybenix.core.index.triples.BitmapTriples;
import de.cybenix.core.index.triples.IdTriple;

import java.util.Collections;
import java.util.Iterator;

import org.roaringbitmap.RoaringBitmap;

public class PsoTripleIterator implements TripleIterator2 {

    private final IdTriple triple;
    private final RoaringBitmap[] bitmaps;
    private final BitmapTriples index;
    private final long bitmapCount;
    private final long offset;
    private long bitmapIndex;
    private RoaringBitmap bitmap;

    private Iterator<Integer> keyIterator = Collections.emptyIterator();
    /**
     * objectEnd -1 against objectPosition 0 means no object range is open, so the first nextTriple
     * takes the bitmap branch.
     */
    private long key = 0, objectPosition = 0, objectEnd = -1;

    /**
     * Set by isLoaded once it has filled triple, so the next nextTriple returns that triple
     * without moving.
     */
    private boolean pending = false;

    public PsoTripleIterator(PredicateIndex predicateIndex) {
        this.bitmaps = predicateIndex.getBitmaps();
        this.index = predicateIndex.getStore();
        this.triple = new IdTriple(0, 0, 0);

        this.bitmapIndex = 0;
        this.bitmapCount = bitmaps.length;

        this.offset = predicateIndex.getTripleCount();
    }

    /**
     * Covers only bitmap number bitmapIndex (one-based): the cursor starts one before it and the
     * count stops at it.
     */
    public PsoTripleIterator(PredicateIndex predicateIndex, long bitmapIndex) {
        this.bitmaps = predicateIndex.getBitmaps();
        this.index = predicateIndex.getStore();
        this.triple = new IdTriple(0, 0, 0);

        this.bitmapIndex = bitmapIndex - 1;
        this.bitmapCount = bitmapIndex;

        this.offset = predicateIndex.getTripleCount();
    }

    @Override
    public boolean hasNext() {
        if (keyIterator.hasNext() || objectPosition <= objectEnd) {
            return true;
        }
        // only a remaining bitmap that holds a key gives another triple
        for (long i = bitmapIndex; i < bitmapCount; i++) {
            if (!bitmaps[(int) i].isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public IdTriple nextTriple() {
        if (!hasNext()) {
            return null;
        }

        if (pending) {
            pending = false;
            return triple;
        }

        if (objectPosition <= objectEnd) { // advance object
            advanceObject();
        } else if (keyIterator.hasNext()) { // advance key
            advanceKey();
            advanceObject();
        } else { // advance bitmap
            // Empty bitmaps are skipped; the loop stops at the first bitmap whose iterator has a
            // key, or after the last bitmap.
            do {
                advanceBitmap();
            } while (!keyIterator.hasNext() && bitmapIndex < bitmapCount);
            if (!keyIterator.hasNext()) {
                return null;
            }
            advanceKey();
            advanceObject();
        }
        return triple;
    }

    @Override
    public boolean isLoaded() {
        if (hasNext()) {
            advanceBitmap();
            advanceKey();
            advanceObject();
            pending = true;
            return true;
        } else {
            return false;
        }
    }

    private void advanceBitmap() {

        if (bitmapIndex == bitmapCount) {
            return;
        }

        bitmapIndex++;

        triple.setPredicate(bitmapIndex);

        bitmap = bitmaps[(int) (bitmapIndex - 1)];
        keyIterator = bitmap.iterator();
    }

    private void advanceKey() {
        key = keyIterator.next();

        if (key == 0) {
            // Key 0 takes the offset alone, so rank1 is never asked for position -1.
            triple.setSubject(offset);
        } else {
            triple.setSubject(index.getFirstBits().rank1(key - 1) + offset);
        }

        // A key's objects lie after its select1 position, up to the next key's: select1(3) = 9 and
        // select1(4) = 12 give objects at positions 10, 11 and 12.
        objectPosition = index.getSecondBits().select1(key) + 1;
        objectEnd = index.getSecondBits().select1(key + 1);
    }

    private void advanceObject() {
        triple.setObject(index.getSecondBitmap().get(objectPosition++));
    }

    @Override
    public IdTriple next() {
        return nextTriple();
    }
}
