/*
 * Filters triples by a test on the subject and a test on the object, a null test passing
 * everything, and returns matches through one reused Triple2 that is overwritten on every call.
 */
package de.cybenix.iterate;

import de.cybenix.rdf.bitmap.triples.Triple2;

import java.util.Iterator;
import java.util.function.Predicate;

import javax.annotation.Nullable;

public class LongFilterIterator implements Iterator
{
  private final Predicate<Long> keyPredicate;
  private final Predicate<Long> valuePredicate;

  private final Iterator<Triple2> source;

  private Triple2 upcoming;
  private final Triple2 result = new Triple2();

  public LongFilterIterator(@Nullable Predicate<Long> keyPredicate, @Nullable Predicate<Long> valuePredicate, Iterator<Triple2> source)
  {
    this.keyPredicate = keyPredicate;
    this.valuePredicate = valuePredicate;
    this.source = source;

    advance();
  }

  public boolean hasNext()
  {
    return upcoming != null;
  }

  public Triple2 copyNext()
  {
    // Values are copied out before advance reassigns upcoming to the next candidate.
    result.setAll(upcoming.getSubject(), upcoming.getPredicate(), upcoming.getObject());
    advance();

    return result;
  }

  private void advance()
  {
    // Cleared first so hasNext turns false when the source runs out without a match.
    upcoming = null;

    while (source.hasNext())
    {
      Triple2 candidate = source.next();

      // Both tests must pass; for example, with keyPredicate null and valuePredicate testing
      // object greater than 5, a triple with object 7 is kept whatever its subject.
      if ((keyPredicate == null || keyPredicate.test(candidate.getSubject()))
       && (valuePredicate == null || valuePredicate.test(candidate.getObject())))
      {
        upcoming = candidate;
        return;
      }
    }
  }

  @Override
  public Object next()
  {
    return copyNext();
  }
}
