package de.cybenix.iterate;

import de.cybenix.rdf.bitmap.triples.Triple2;
import de.cybenix.rdf.bitmap.triples.iterators.TripleIterator;

import java.util.function.Supplier;

/**
 * Iterator skipping entries that are equal to the previously returned one.
 *
 * Re-uses a single Triple object for the results, i.e. avoids to create new instances.
 *
 */
public class DedupIterator<T extends Triple2> implements TripleIterator
{
  private final TripleIterator<T> source;

  private final T previous;
  private T upcoming;

  public DedupIterator(TripleIterator<T> source, Supplier<T> supplier)
  {
    this.source = source;
    this.upcoming = supplier.get();

    this.previous = supplier.get();
    // Sentinel so the first source triple differs from previous; a triple equal to it would be
    // skipped.
    this.previous.fill(Integer.MIN_VALUE);

    advance();
  }

  private void advance()
  {
    while (source.hasNext())
    {
      T candidate = source.next();

      if (!candidate.equals(previous))
      {
        upcoming = candidate;
        return;
      }
    }

    upcoming = null;
  }

  @Override
  public boolean hasNext()
  {
    return upcoming != null;
  }

  public T nextUnique()
  {
    // Copy before advancing, because advance compares candidates against previous. Only adjacent
    // repeats are dropped: A A B A yields A B A.
    previous.copyFrom(upcoming);
    advance();
    // The same object is returned on every call, so callers must copy it to keep it.
    return previous;
  }

  @Override
  public long position()
  {
    return source.position();
  }

  @Override
  public Object next()
  {
    return nextUnique();
  }
}
