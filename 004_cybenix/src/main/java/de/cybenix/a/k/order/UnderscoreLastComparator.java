package de.cybenix.a.k.order;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Comparator that sorts strings starting with an underscore
 * after all other strings. Within each group the natural
 * string order is used.
 */
public class UnderscoreLastComparator implements Serializable, Comparator {

    /**
     * Strings starting with "_" sort after all others and natural order applies within each group,
     * so "b" comes before "_a".
     */
    public int compareStrings(String s1, String s2) {
        final boolean s1Starts = s1.startsWith("_");
        final boolean s2Starts = s2.startsWith("_");
        if(s1Starts && !s2Starts) {
            return 1;
        } else if(!s1Starts && s2Starts) {
            return -1;
        } else {
            return s1.compareTo(s2);
        }
    }

    @Override
    public int compare(Object o1, Object o2) {
        // A non-String argument throws ClassCastException.
        return compareStrings((String) o1, (String) o2);
    }

}
