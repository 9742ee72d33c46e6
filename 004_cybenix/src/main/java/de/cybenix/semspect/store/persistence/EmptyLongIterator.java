/*
 * A primitive long iterator with no elements: hasNext is always false and nextLong returns 0.
 */
package de.cybenix.semspect.store.persistence;

import java.util.PrimitiveIterator;

class EmptyLongIterator implements PrimitiveIterator.OfLong {
  @Override
  public long nextLong() {
    return 0L;
  }

  @Override
  public boolean hasNext() {
    return false;
  }
}
