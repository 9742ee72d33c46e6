/*
 * Pairs Long elements the way ZipIterator does and also returns each pair as a primitive array.
 */
package de.cybenix.utils.pair.longs;

import de.cybenix.utils.pair.Pair;

import java.util.Iterator;

public class LongZipIterator extends ZipIterator<Long,Long> implements LongPairIterator {

  public LongZipIterator(Iterator<Long> first, Iterable<Long> second) {
    super(first, second);
  }

  public LongZipIterator(Iterable<Long> first, Iterable<Long> second) {
    super(first, second);
  }

  @Override
  public long[] nextLongPair() {
    Pair<Long, Long> pair = nextPair();
    // Unboxing puts the key at index 0 and the value at index 1; a null element throws
    // NullPointerException.
    return new long[]{
        pair.key(), pair.value()
    };
  }
}
