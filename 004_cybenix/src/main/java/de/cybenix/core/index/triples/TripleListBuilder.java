/*
 * Gathers triples into one list per subject with predicate and object packed into one long. In
 * build it sorts each list and streams it through TripleArrayIterator into an SPO
 * BitmapTriplesBuilder. Subjects are stored relative to subjectOffset, so subject minRangeSubject
 * lands in slot 0. On failure it logs the current triple, its decoded terms and the bit settings,
 * then rethrows.
 */
package de.cybenix.core.index.triples;

import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.a.k.log.LogContext;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.Collections;
import java.util.Iterator;

public class TripleListBuilder {
    private final byte predicateBits = 32;
    private final byte objectBits = 32;
    final long subjectOffset;
    private final byte middleWidth;
    private final byte lowerWidth;

    final LongArrayList[] subjectLists;
    private LongArrayList currentList;

    private final CompactDictionary dictionary;
    public TripleListBuilder(CompactDictionary dictionary, long minRangeSubject, long maxSubject, byte middleWidth, byte lowerWidth) {
        this.dictionary = dictionary;
        // The array holds maxSubject slots, so for subject s the value s minus subjectOffset must
        // be below maxSubject.
        subjectLists = new LongArrayList[(int)maxSubject];
        subjectOffset = minRangeSubject;
        this.middleWidth = middleWidth;
        this.lowerWidth = lowerWidth;
    }

    public void add(long s, long p, long o) {
        currentList = subjectLists[(int)(s - subjectOffset)];
        if (currentList == null) {
            subjectLists[(int)(s - subjectOffset)] = new LongArrayList();
            currentList = subjectLists[(int)(s - subjectOffset)];
        }
        // Predicate in the upper 32 bits, object in the lower 32 bits.
        currentList.add(p << 32 | o);
    }

    public BitmapTriples build() {
        LogContext.current().info("Sorting predicate object pairs for all subjects...");
        for (final LongArrayList subjectList : subjectLists) {
            // Sorting signed longs orders the pairs by predicate, then object, as long as the
            // packed value is non-negative.
            Collections.sort(subjectList);
        }
        LogContext.current().info("Sorting finished.");
        LogContext.current().info("Adding triples to SPO bitmap triples...");
        // With offset subjectOffset-1, subject minRangeSubject becomes upper value 1 and each
        // following subject is one more.
        BitmapTriplesBuilder btBuilder = new BitmapTriplesBuilder(TripleOrder.SPO, middleWidth, lowerWidth, subjectOffset-1);
        TripleArrayIterator tripleIterator = new TripleArrayIterator(this, subjectLists);
        try {
            btBuilder.addAll(tripleIterator);
        } catch (Exception e) {
            LogContext.current().error("Current triple: " + tripleIterator.current);
            LogContext.current().error("Current triple: " + tripleIterator.current.decode(dictionary));
            LogContext.current().error("Number of bits for predicate: " + predicateBits);
            LogContext.current().error("Number of bits for object: " + objectBits);
            LogContext.current().error("Object bitmask: " + tripleIterator.mask);
            // Wrapping in IllegalArgumentException keeps the original exception as the cause.
            throw new IllegalArgumentException(e);
        }
        return btBuilder.build();
    }

    public Iterator<IdTriple> iterator() {
        return new TripleArrayIterator(this, subjectLists);
    }
}
