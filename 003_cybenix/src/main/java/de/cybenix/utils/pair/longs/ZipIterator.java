/*
 * Walks first once and restarts second for each element of first, holding the current first
 * element in firstValue. nextPair checks hasNext, renews secondIterator once it is used up, then
 * pairs firstValue with the next element of second.
 */
package de.cybenix.utils.pair.longs;

import de.cybenix.utils.pair.Pair;

import java.util.Iterator;
import java.util.NoSuchElementException;

// Yields every combination of an element of first with an element of second;
// second is iterated again for each element of first.
public class ZipIterator<I,O> implements PairIterator<I,O> {

  private final Iterator<I> first;
  private final Iterable<O> second;
  private final boolean empty;
  private Iterator<O> secondIterator;
  private I firstValue = null;

  public ZipIterator(Iterator<I> first, Iterable<O> second) {
    this.first = first;
    this.second = second;
    this.secondIterator = second.iterator();

    // Computed once at construction: if either side starts with no elements, no pairs are produced
    // at all.
    this.empty = !first.hasNext() || !secondIterator.hasNext();
  }

  public ZipIterator(Iterable<I> first, Iterable<O> second) {
    this(first.iterator(), second);
  }

  @Override
  public boolean hasNext() {
    if (empty) return false;
    // A null firstValue means there is no current first element, so more pairs exist only if first
    // has another element.
    return (firstValue != null && secondIterator.hasNext()) || first.hasNext();
  }

  public Pair<I, O> nextPair() {

    if (!hasNext()) {
      throw new NoSuchElementException();
    }

    // Example: first [1, 2], second [a, b]; after (1, b) the second iterator is used up, so it
    // restarts and firstValue clears, giving (2, a) and then (2, b).
    if (!secondIterator.hasNext()) {
      secondIterator = second.iterator();
      firstValue = null;
    }

    if (firstValue == null) {
      firstValue = first.next();
    }

    return Pair.of(firstValue, secondIterator.next());
  }

  @Override
  public Object next() {
    return this.nextPair();
  }
}
