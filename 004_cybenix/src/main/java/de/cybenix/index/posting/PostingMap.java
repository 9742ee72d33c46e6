/*
 * Turns a compacted PostingBuilder into a read-only map. It reuses the builder's key-to-set-id
 * offsets and copies every surviving set into a PostingIndex keyed by set id, from 1 to the number
 * of set slots. A lookup subtracts base, accepts only k in [1, offsets size], reads the id at k -
 * 1 and iterates that id's zero-terminated run.
 */
package de.cybenix.index.posting;

import de.cybenix.bitvector.CompactIntSequence;
import de.cybenix.util.BitMath;
import de.cybenix.util.CollectionFactory;

import it.unimi.dsi.fastutil.longs.LongComparators;

import java.util.Collection;
import java.util.PrimitiveIterator;

/**
 * A set of sets with uint keys of range [1,max].
 * Implemented as an "inverted" index 
 */
public class PostingMap {
	private long base;
	private CompactIntSequence offsets;
	private PostingIndex sets;
	private long end;
	
	private PostingMap() {
	}

	public PostingMap(PostingBuilder builder) {
		base = builder.base;
		offsets = builder.offsets;
		end = builder.getEnd();
		var orderedSets = builder.sets;
		// Bit width needed for the largest value
		int min = 1;
		int max = orderedSets.size();
		// The largest element across all non-null sets, or 1 if there are none, sets the bit width
		// for the stored values.
		long maxBits = orderedSets.stream().filter(s -> s != null).flatMap(Collection::stream)
				.max(LongComparators.NATURAL_COMPARATOR).orElse(1L);
		sets = new PostingIndex(min, max, BitMath.bitLength(maxBits));
		for (int i = 1; i <= orderedSets.size(); i++) {
			var item = orderedSets.get(i-1);
			// Slots released by compact are null and are skipped, so the remaining sets keep the
			// ids the offsets already point to.
			if (item != null) sets.addSet(i, item.iterator());
		}
		sets.finish();
	}
	
	private PrimitiveIterator.OfLong iteratorForSet(int setId) {
		return sets.getIterator(setId);
	}

	public PrimitiveIterator.OfLong getSetIterator(long key) {
		long k = key - base;
		if (k < 1 || k > offsets.getSize()) return CollectionFactory.emptyLongIterator;
		// Id 0 marks a key without a set; it lies below PostingIndex's minimum key of 1, so
		// iteratorForSet returns an empty iterator.
		long setId = offsets.get(k - 1);
		return iteratorForSet((int) setId);
	}
	
	public PrimitiveIterator.OfLong getSetIteratorByIndex(long set) {
        return iteratorForSet((int) set);
    }

	public long getSize() {
		return sets.rangeSize();
	}
	
	public long getSetIndex(long key) {
	    long k = key - base;
	    if (k<1 || k>offsets.getSize()) return -1;
	    long setIndex = offsets.get(k-1);
	    // A stored id of 0 is reported as -1, the same as an out-of-range key.
	    return setIndex>0? setIndex : -1;
	}
	
	public long getEnd() {
		return end;
	}
}
