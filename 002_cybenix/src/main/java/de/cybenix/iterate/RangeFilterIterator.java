/*
 * Keeps triples whose subject is in one set and whose object is in another, a null set admitting
 * everything, and hands each out through one reused Triple2. Because the constructor and every
 * copyNext fetch ahead, position reports the source after the pre-fetched match, not after the
 * triple last returned.
 */
package de.cybenix.iterate;

import de.cybenix.rdf.bitmap.triples.Triple2;
import de.cybenix.rdf.bitmap.triples.iterators.TripleIterator;

import java.util.Set;

import javax.annotation.Nullable;

public class RangeFilterIterator implements TripleIterator
{
  private final Set<Long> allowedKeys;
  private final Set<Long> allowedValues;
  private final TripleIterator<Triple2> source;

  private Triple2 upcoming;
  private final Triple2 result = new Triple2();

  public RangeFilterIterator(@Nullable Set<Long> allowedKeys, @Nullable Set<Long> allowedValues, TripleIterator<Triple2> source)
  {
    this.allowedKeys = allowedKeys;
    this.allowedValues = allowedValues;
    this.source = source;

    advance();
  }

  @Override
  public boolean hasNext()
  {
    return upcoming != null;
  }

  public Triple2 copyNext()
  {
    // Copied before advance reassigns upcoming; the returned object is overwritten by the next
    // call.
    result.setAll(upcoming.getSubject(), upcoming.getPredicate(), upcoming.getObject());
    advance();

    return result;
  }

  private void advance()
  {
    upcoming = null;

    while (source.hasNext())
    {
      Triple2 candidate = source.next();

      // For example, allowedKeys {3} with allowedValues null keeps a triple with subject 3
      // whatever its object.
      if ((allowedKeys == null || allowedKeys.contains(candidate.getSubject()))
          && (allowedValues == null || allowedValues.contains(candidate.getObject())))
      {
        upcoming = candidate;
        break;
      }
    }
  }

  @Override
  public long position()
  {
    return source.position();
  }

  @Override
  public Object next()
  {
    return copyNext();
  }

}
