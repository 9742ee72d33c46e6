/*
 * Mutable, serializable pair of longs with value-based equality; PairIterator reuses one instance
 * and overwrites it on each step.
 */
package de.cybenix.relation;

import java.io.Serializable;
import java.util.Objects;

public class Pair2 implements Serializable {
    long first,  second;

    public Pair2() {

    }
    public Pair2(long first, long second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match, so a subclass instance never equals a Pair2.
        if (o == null || getClass() != o.getClass()) return false;
        Pair2 pair2 = (Pair2) o;
        return first == pair2.first && second == pair2.second;
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }

    @Override
    public int hashCode() {
        // The hash depends on both fields, so a Pair2 must not be mutated while held in a
        // hash-based collection.
        return Objects.hash(first, second);
    }

    public long getFirst() {
        return first;
    }
    public void setFirst(long first) {
        this.first = first;
    }
    public long getSecond() {
        return second;
    }
    public void setSecond(long second) {
        this.second = second;
    }

    public static Pair2 of(long first, long second) {
        return new Pair2(first, second);
    }
}
