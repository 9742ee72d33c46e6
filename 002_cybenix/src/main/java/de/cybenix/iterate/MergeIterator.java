/*
 * Merges several string iterators into one ascending sequence without repeats, given that each
 * source is itself ascending. Each step re-sorts the peeking heads so the smallest pending value
 * sits at index 0, takes it, and skips any value equal to the one just returned.
 */
package de.cybenix.iterate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

public class MergeIterator implements Iterator
{
  private final ArrayList<PeekingIterator>      heads;
  private final Comparator<PeekingIterator> comparator;
  private String upcoming;
  private String current;

  public MergeIterator(Collection<Iterator<String>> iterators)
  {
    if (iterators.size() == 0)
    {
      throw new IllegalArgumentException("Number of iterators cannot be of size zero.");
    }

    heads = new ArrayList<>();
    iterators.forEach(i -> heads.add(new PeekingIterator(i)));

    // Exhausted heads sort last, so index 0 holds a live head while any remain.
    comparator = (a, b) -> {
      if (a.peek() != null && b.peek() != null)
      {
        return a.peek().compareTo(b.peek());
      }

      // If both iterators are exhausted, sort by hash code
      if (a.peek() == null && b.peek() == null)
      {
        return Integer.compare(a.hashCode(), b.hashCode());
      }

      if (a.peek() == null)
      {
        return 1;
      }

      if (b.peek() == null)
      {
        return -1;
      }

      throw new IllegalStateException();
    };

    advance();
  }

  public boolean hasNext()
  {
    return upcoming != null;
  }

  public String nextValue()
  {
    advance();

    return current;
  }

  private void advance()
  {
    heads.sort(comparator);

    current = upcoming;
    upcoming = heads.get(0).nextValue();

    // Repeats are dropped by recursing: with sources a,b,c and a,c, the second a is taken and
    // skipped, so upcoming becomes b.
    if (upcoming != null && upcoming.equals(current))
    {
      advance();
    }
  }
  
  public Object next()
  {
    return nextValue();
  }
}
