/*
 * Wraps a triple iterator and yields only the triples the filter accepts, copying each into one
 * reused Triple2. The constructor pre-fetches the first match, and copyNext copies it out and then
 * fetches the next, so hasNext is answered without touching the source.
 */
package de.cybenix.iterate;

import de.cybenix.rdf.bitmap.triples.Triple2;
import de.cybenix.rdf.dictionary.Dictionary;
import de.cybenix.triplefilter.TripleFilter;

import java.util.Iterator;

public class CopyingFilterIterator implements Iterator
{
  private final Iterator<? extends Triple2> source;
  private final TripleFilter filter;
  private final Dictionary limits;
  /**
   * Returned by every copyNext, so callers must read it before the next call overwrites it.
   */
  private final Triple2 result = new Triple2();

  private Triple2 current = new Triple2();
  private boolean hasMore = true;
  
  public CopyingFilterIterator(Iterator<? extends Triple2> source, Dictionary limits, TripleFilter filter)
  {
    this.source = source;
    this.limits = limits;
    this.filter = filter;

    advance();
  }

  public boolean hasNext()
  {
    return hasMore;
  }

  public Triple2 copyNext()
  {
    // Copied before advance, because advance reassigns current to the next source element.
    result.setAll(current.getSubject(), current.getPredicate(), current.getObject());
    advance();

    return result;
  }

  private void advance()
  {
    while (source.hasNext())
    {
      current = source.next();

      if (filter.accepts(current))
      {
        return;
      }
    }

    hasMore = false;
  }

  public Object next()
  {
    return copyNext();
  }
}
