/*
 * Set of subject, predicate and object triples of int ids, kept as one hash set of packed subject
 * and object pairs per predicate. add returns whether the triple was new, and contains looks a
 * triple up. A predicate with no added triples always tests false.
 */
package de.cybenix.semspect.store.exploration.adjacency;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

public class PairSetIndex {

    private final int expectedSize;

    /**
     * Per-predicate sets are created on the first add, each sized to expectedSize.
     */
    private final Int2ObjectOpenHashMap<LongOpenHashSet> setsByKey = new Int2ObjectOpenHashMap<>(10000);

    public PairSetIndex(int expectedSize) {
        super();
        this.expectedSize = expectedSize;
    }

    public boolean contains(int subject, int predicate, int object) {
        LongOpenHashSet set = setsByKey.get(predicate);
        if (set == null) {
            return false;
        } else {
            return set.contains(pack(subject, object));
        }
    }

    public boolean add(int subject, int predicate, int object) {
        return setsByKey.computeIfAbsent(predicate, key -> new LongOpenHashSet(expectedSize)).add(pack(subject, object));
    }

    /**
     * The subject goes in the high 32 bits and the object in the low 32 bits. Ids are expected to
     * be non-negative, since a negative object widens with all high bits set and would mask the
     * subject.
     */
    private long pack(long high, long low) {
        return (high << 32) | low;
    }

}
