/*
 * Wraps a string iterator with one element of look-ahead, so peek shows the next value without
 * consuming it.
 */
package de.cybenix.iterate;

import java.util.Iterator;

public class PeekingIterator implements Iterator
{
  private final Iterator<String> source;
  private String peeked;
  private String current;

  public PeekingIterator(Iterator<String> source)
  {
    this.source = source;
    fetch();
  }

  public void fetch()
  {
    if (source.hasNext())
    {
      peeked = source.next();
    }
    else
    {
      // A null element from the source looks the same as the end, so hasNext then reports
      // exhaustion.
      peeked = null;
    }
  }

  public boolean hasNext()
  {
    return peeked != null;
  }

  public String nextValue()
  {
    current = peeked;
    fetch();

    return current;
  }

  public String peek()
  {
    return peeked;
  }

  @Override
  public Object next()
  {
    return nextValue();
  }
}
