/*
 * Mutable pair of longs that PackedPairIterator overwrites in place on each step.
 */
package de.cybenix.relation;

public class LongPair {
    long left;
    long right;


    public long getLeft() {
        return left;
    }

    public long getRight() {
        return right;
    }
}
