/*
 * Mutable pair of a key id and its count, as built by the per-key counters in IndexQueries; both
 * are plain longs with no range checks, and equals is not overridden.
 */
package de.cybenix.semspect.store.indices;

public class KeyCount {

    private long key;
    private long count;

    public KeyCount(long key, long count) {
        this.key = key;
        this.count = count;
    }

    //***************************************************
    // Getters / Setters
    //***************************************************

    public long getKey() {
        return key;
    }

    public void setKey(long key) {
        this.key = key;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

}
