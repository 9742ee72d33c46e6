/*
 * An ArrayList of comparables ordered by size first, then by hash code, so lists of equal size
 * with equal hash codes compare as 0 even when their contents differ.
 */
package de.cybenix.semspect.server.core.util;

import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public class ComparableArrayList extends ArrayList<Comparable<?>> implements Comparable {

  public int compareSizeThenHash(final ComparableArrayList other) {
    final int sizeDiff = Integer.compare(size(), other.size());

    if (sizeDiff != 0) {
      return sizeDiff;
    } else {
      return Integer.compare(this.hashCode(), other.hashCode());
    }
  }

  @Override
  public int compareTo(final Object obj) {
    return this.compareSizeThenHash((ComparableArrayList) obj);
  }
}
