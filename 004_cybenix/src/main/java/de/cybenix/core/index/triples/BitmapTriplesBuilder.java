/*
 * Builds a BitmapTriples index from triples that arrive sorted in the index order. Each triple
 * becomes an upper, middle and lower value. appendTriple adds the middle and lower values to two
 * compact sequences and marks list ends in two bit vectors, and build closes the last lists.
 * Example: (1,1,5),(1,1,7),(1,2,3),(2,1,4) give middle values [1,2,1] with upper bits [F,T,T], and
 * lower values [5,7,3,4] with middle bits [F,T,T,T].
 */
package de.cybenix.core.index.triples;

import de.cybenix.bitvector.BlockBitVector;
import de.cybenix.bitvector.CompactIntSequence;
import de.cybenix.bitvector.RankSelect;

import java.util.Iterator;

public class BitmapTriplesBuilder {
    private final CompactIntSequence middleBitmap;
    private final CompactIntSequence lowerBitmap;
    private final RankSelect upperBits;
    private final RankSelect middleBits;
    private final TripleOrder order;
    private final IdTriple reorderedTriple;
    private final long baseOffset;
    /**
     * Incremented for every input triple, including consecutive duplicates that appendTriple
     * skips, so it can exceed the number of stored triples.
     */
    private long tripleCount = 0;
    /**
     * These start at zero, so a first triple of all zeros returns as a duplicate before the zero
     * check; any other first triple passes the duplicate test.
     */
    private long lastUpper = 0;
    private long lastMiddle = 0;
    private long lastLower = 0;
    private long upper;
    private long middle;
    private long lower;
    private IdTriple current;


    /**
     * predicateBits and objectBits are the bit widths given to the middle and lower compact
     * sequences.
     */
    public BitmapTriplesBuilder(TripleOrder order, byte predicateBits, byte objectBits, long baseOffset) {
        this.order = order;
        this.middleBitmap = new CompactIntSequence(predicateBits);
        this.lowerBitmap = new CompactIntSequence(objectBits);
        this.upperBits = new BlockBitVector();
        this.middleBits = new BlockBitVector();
        this.baseOffset = baseOffset;
        reorderedTriple = new IdTriple();
    }

    /**
     * Input triples are in SPO and are reordered into the index order in reorderedTriple, which is reused
     * for every triple.
     */
    public void addAll(Iterator<IdTriple> triples) {
        while (triples.hasNext()) {
            current = triples.next();
            reorderedTriple.setAll(current.getSubject(), current.getPredicate(), current.getObject());
            TripleOrder.reorder(reorderedTriple, TripleOrder.SPO, order);
            upper = reorderedTriple.getSubject() - baseOffset;
            middle = reorderedTriple.getPredicate();
            lower = reorderedTriple.getObject();
            appendTriple();
            tripleCount++;
        }
    }

    /**
     * Unlike addAll, this takes the triple's slots as already in index order and does not reorder
     * them; only the first slot is shifted by baseOffset.
     */
    public void add(IdTriple triple) {
        this.upper = triple.getSubject() - baseOffset;
        this.middle = triple.getPredicate();
        this.lower = triple.getObject();
        appendTriple();
        tripleCount++;
    }

    private void appendTriple() {
        // Only a triple equal to the one just before is skipped, so duplicates are dropped only
        // when they are adjacent.
        if (upper == lastUpper && middle == lastMiddle && lower == lastLower) {
            return;
        }
        if (upper == 0 || middle == 0 || lower == 0) throw new IllegalStateException("None of the components of a triple can be null");

        if (tripleCount == 0) {
            // Nothing added yet, so the first triple opens all lists.
            middleBitmap.add(middle);
            lowerBitmap.add(lower);
        } else if (upper != lastUpper) {
            // A new upper-level entry; it must directly follow the previous one.
            if (upper != (lastUpper + 1)) {
                throw new IllegalStateException("Upper level must be increasing and correlative.");
            }
            // A true in upperBits marks the previous middle entry as the last of its upper entry,
            // and a true in middleBits marks the previous lower entry as the last of its pair.
            upperBits.append(true);
            middleBitmap.add(middle);
            middleBits.append(true);
            lowerBitmap.add(lower);
        } else if (middle != lastMiddle) {
            if (middle < lastMiddle) {
                throw new IllegalStateException("Middle level must be increasing for each parent.");
            }
            // A false here means the previous middle entry is not the last one under this upper
            // entry.
            upperBits.append(false);
            middleBitmap.add(middle);
            middleBits.append(true);
            lowerBitmap.add(lower);
        } else {
            // Upper and Middle are the same as the previous ones.
            if (lower < lastLower) {
                throw new IllegalStateException("Lower level must be increasing for each parent.");
            }
            middleBits.append(false);
            lowerBitmap.add(lower);
        }
        lastUpper = upper;
        lastMiddle = middle;
        lastLower = lower;
    }

    public BitmapTriples build() {
        // Closes the final middle and lower lists; with no triples nothing is appended and both
        // bit vectors stay empty.
        if (tripleCount > 0) {
            upperBits.append(true);
            middleBits.append(true);
        }
        middleBitmap.optimize();
        lowerBitmap.optimize();
        return new BitmapTriples(middleBitmap, lowerBitmap, upperBits, middleBits, order, baseOffset);
    }

}
