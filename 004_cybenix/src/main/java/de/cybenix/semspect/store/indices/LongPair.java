/*
 * Holds two primitive longs and exposes them boxed, both through its own getters and as a
 * Map.Entry whose key is the first value and whose value is the second. pack and ofPacked convert
 * to and from one long through LongPairs, with ofPacked placing high32 in first and low32 in
 * second. Instances can be changed through setFirst, replaceSecond and setValue.
 */
package de.cybenix.semspect.store.indices;

import de.cybenix.util.LongPairs;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

/**
 * Pair of long values, usable as a map entry.
 */
public class LongPair implements Serializable, Map.Entry {

    private long first;
    private long second;

    public LongPair() {
    }

    public LongPair(long first, long second) {
        this.first = first;
        this.second = second;
    }

    //***************************************************
    // Getters / Setters
    //***************************************************

    public static long pack(LongPair tuple) {
        return LongPairs.pack(tuple.getFirst(), tuple.getSecond());
    }

    public static LongPair of(long one, long two) {
        return new LongPair(one, two);
    }

    public static LongPair ofPacked(long packed) {
        return new LongPair(LongPairs.high32(packed), LongPairs.low32(packed));
    }

    public Long getFirst() {
        return first;
    }

    /**
     * Unboxes the argument, so null throws NullPointerException.
     */
    public void setFirst(Long value) {
        this.first = value;
    }

    public Long getSecond() {
        return second;
    }

    /**
     * Returns the previous second value; a null argument fails with NullPointerException on
     * unboxing.
     */
    public Long replaceSecond(Long value) {
        Long oldValue = this.getSecond();
        this.second = value;
        return oldValue;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass())
            return false;
        LongPair tuple = (LongPair) o;
        // Objects.equals boxes the longs, so values are compared, not references.
        return Objects.equals(this.first, tuple.first) && Objects.equals(this.second, tuple.second);
    }

    //***************************************************
    // Overriding Methods
    //***************************************************

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal pairs hash alike.
        return Objects.hash(first, second);
    }

    public LongPair copyPair() {
        return new LongPair(this.first, this.second);
    }

    @Override
    public String toString() {
        return "(" + this.first + ", " + this.second + ")";
    }

    @Override
    public Object clone() {
        return this.copyPair();
    }

    @Override
    public Object setValue(Object o) {
        // The argument is cast to Long, so any other type raises ClassCastException.
        return this.replaceSecond((Long) o);
    }

    @Override
    public Object getValue() {
        return this.getSecond();
    }

    @Override
    public Object getKey() {
        return this.getFirst();
    }

}
