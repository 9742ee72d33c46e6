/*
 * Lazily filters any iterator by a predicate, holding the next accepted element so hasNext does no
 * work.
 */
package de.cybenix.iterate;

import java.util.Iterator;
import java.util.function.Predicate;

public class PredicateIterator<E> implements Iterator<E>
{
  private final Predicate<E> predicate;
  private final Iterator<E> source;

  private E upcoming;
  private E current;

  public PredicateIterator(Iterator<E> source, Predicate<E> predicate)
  {
    this.source = source;
    this.predicate = predicate;

    advance();
  }

  private void advance()
  {
    while (source.hasNext())
    {
      upcoming = source.next();

      if (predicate.test(upcoming))
      {
        return;
      }
    }

    // Reached only when the source runs out; a null element that passes the predicate would also
    // end iteration.
    upcoming = null;
  }

  @Override
  public boolean hasNext()
  {
    return upcoming != null;
  }

  @Override
  public E next()
  {
    current = upcoming;
    advance();

    return current;
  }
}
