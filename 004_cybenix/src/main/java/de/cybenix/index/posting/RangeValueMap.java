package de.cybenix.index.posting;

import de.cybenix.bitvector.CompactIntSequence;

import java.io.Serializable;

/**
 * A non-expandable List Index that maps continuous long ranges to long
 * values. Storage for the entire key range is reserved once at construction.
 */
public class RangeValueMap implements Serializable {

    private CompactIntSequence bits;
    private long minKey, maxKey;

    private RangeValueMap() {
    }

    /**
     * Construct a new map
     * @param min minimum key
     * @param max maximum key
     * @param bits bit width of the stored values
     */
    public RangeValueMap(long min, long max, int bits) {
        maxKey = max;
        minKey = min;
        // One slot is reserved for every key from min to max, so min 10 and max 19 allocate 10
        // slots up front.
        this.bits = new CompactIntSequence(bits, max - min + 1, true);
    }

    /**
     * Construct a new map with 63 bits
     * @param min minimum key
     * @param max maximum key
     */
    public RangeValueMap(long min, long max) {
        this(min, max, 63);
    }

    public void put(long key, long value) {
        // reject always throws, so a key outside the range never reaches the store.
        if (key < minKey || key > maxKey) reject(key);
        // Keys are shifted by minKey, so minKey lands in slot 0; with min 10, key 12 goes to slot
        // 2.
        bits.set(key - minKey, value);
    }

    public long get(long key) {
        // Unlike put, an out-of-range read does not throw and returns -1.
        if (key < minKey || key > maxKey) return -1;
        return bits.get(key - minKey);
    }

    private void reject(long key) {
        throw new IllegalArgumentException(
                "Valid key range: [" + minKey + ", " + maxKey + "], provided: " + key);
    }

    public void finish() {
        bits.optimize();
    }

    public long getMinKey() {
        return minKey;
    }
    
    public long getMaxKey() {
        return maxKey;
    }
}
