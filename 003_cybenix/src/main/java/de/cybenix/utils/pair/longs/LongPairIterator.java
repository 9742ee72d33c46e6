/*
 * Pair iterator over two longs that can also return each pair as a two-element array.
 */
package de.cybenix.utils.pair.longs;

public interface LongPairIterator extends PairIterator<Long,Long> {
  long[] nextLongPair();
}
