/*
 * Orders packed longs by their low right-value bits only, using the owning list's mask, for both
 * sorting and binary search.
 */
package de.cybenix.relation;

import java.util.Comparator;

class RightValueComparator implements Comparator {

    final PackedPairList owner;

    RightValueComparator(PackedPairList owner) {
        this.owner = owner;
    }

    public int compareByRight(Long o1, Long o2) {
        return Long.compare(o1 & owner.mask, o2 & owner.mask);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareByRight((Long) o1, (Long) o2);
    }
}
