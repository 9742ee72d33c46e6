package de.cybenix.semspect.server.core.support;

import java.util.ArrayList;

public class SizeOrderedList extends ArrayList<Comparable<?>> implements Comparable<SizeOrderedList> {

    /**
     * Compares by size; lists of equal size are ordered by hash code.
     */
    public int compareBySize(SizeOrderedList other) {
        // Size decides first, e.g. a list of 1 element sorts before one of 2.
        final int comparison = Integer.compare(this.size(), other.size());
        if (comparison == 0) {
            // Hash codes are content based, so lists of equal size and equal hash compare as 0 and
            // a sorted set keeps only one of them. Changing a list's contents can change its
            // position.
            return Integer.compare(this.hashCode(), other.hashCode());
        }
        return comparison;
    }

    @Override
    public int compareTo(SizeOrderedList o) {
        return compareBySize(o);
    }
}
