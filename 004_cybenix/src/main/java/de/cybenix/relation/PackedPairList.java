/*
 * Packs each pair of longs into one long, with left in the high bits and right in the low
 * valueBits bits. add and removeAt reset sortState to NOT_SORTED; indexOfRight searches only after
 * the list was last recorded as sorted by right value.
 */
package de.cybenix.relation;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.Collections;
import java.util.Comparator;

public class PackedPairList  {

    private final RightValueComparator rightComparator = new RightValueComparator(this);

    private final LongArrayList values;
    private final byte valueBits;

    final long mask;
    private SortState sortState = SortState.NOT_SORTED;


    public PackedPairList(byte valueBits) {
        // Shift counts wrap past 63 in Java, so wider values are refused.
        if (valueBits > 63)
            throw new IllegalArgumentException("Too much bits occupied by value");
        values = new LongArrayList();
        this.valueBits = valueBits;
        // Low valueBits ones: with valueBits 3, MAX_VALUE << 3 ends in 000 and the complement is
        // 7.
        mask = ~(Long.MAX_VALUE << valueBits);
    }

    public PackedPairList(byte valueBits, int initialCapacity) {
        if (valueBits > 63)
            throw new IllegalArgumentException("Too much bits occupied by value");
        values = new LongArrayList(initialCapacity);
        this.valueBits = valueBits;
        mask = ~(Long.MAX_VALUE << valueBits);
    }

    public void setSortState(SortState state) {
        this.sortState = state;
    }

    public void add(long x, long y) {
         // y is ORed in unmasked, so it must fit in valueBits bits; with valueBits 3, add(5, 2)
         // stores 42.
         values.add((x << valueBits) | y);
         sortState = SortState.NOT_SORTED;
    }

    public void removeAt(int index) {
        values.removeLong(index);
        sortState = SortState.NOT_SORTED;
    }
    public long get(int index, boolean left) {
        // The unsigned shift drops the right bits without sign fill: 42 gives left 5, and 42 & 7
        // gives right 2.
        if (left)
            return (values.getLong(index) >>> valueBits);
        return (values.getLong(index) & mask);
    }

    public void sort(Comparator<Long> comparator)
    {
        Collections.sort(values, comparator);
    }
    public void sortByLeft() {
        // Natural long order of the packed values keeps pairs with equal left value next to each
        // other.
        Collections.sort(values);
        sortState = SortState.LEFT_VALUE;
    }

    public void sortByRight() {
        Collections.sort(values, rightComparator);
        sortState = SortState.RIGHT_VALUE;
    }

    public int size() {
        return values.size();
    }

    public int indexOfRight(long value) {
        if(!sortState.equals(SortState.RIGHT_VALUE))
        {
            throw new IllegalStateException("Not sorted by right value.");
        }
        // The key is masked by the comparator too; a missing value yields a negative
        // insertion-point result.
        return Collections.binarySearch(values, value, rightComparator);
    }

    public PackedPairIterator pairIterator()
    {
        return new PackedPairIterator(this, this);
    }

    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("[");
        for(int i = 0; i < values.size(); i++) {
            builder.append("(");
            builder.append(values.getLong(i) >>> valueBits);
            builder.append(", ");
            builder.append(values.getLong(i) & mask);
            builder.append(")");
            if (i < values.size() - 1) {
                builder.append(", ");
            }
        }
        builder.append("]");
        return builder.toString();
    }

    public PackedPairList copy() {
        PackedPairList copy = new PackedPairList(valueBits, this.size());
        // Re-adding each pair leaves the copy NOT_SORTED, whatever this list's state.
        this.pairIterator().forEachRemaining(pair -> copy.add(((LongPair) pair).left, ((LongPair) pair).right));
        return copy;

    }

    public SortState getSortState() {
        return sortState;
    }


    public Object clone() {
        return copy();
    }
}
