/*
 * Filters five-field Cell records by a subject set, an object set and an optional extra predicate,
 * returning each match through one reused Cell. The constructor fetches the first match, copyNext
 * copies all five fields out before moving on, and position reports the source's position, which
 * already includes the pre-fetched match.
 */
package de.cybenix.iterate;

import de.cybenix.rdf.bitmap.triples.iterators.TripleIterator;
import de.cybenix.rdf.bitmap.quadruples.Cell;

import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nullable;

public class SetFilterIterator implements TripleIterator
{
  private final Set<Long> allowedKeys;
  private final Set<Long> allowedValues;
  private final TripleIterator<Cell> source;

  private Cell upcoming;
  private final Cell result = new Cell();

  /**
   * Null means no extra check; the three-argument constructor passes null.
   */
  private Predicate<Cell> extraFilter = null;

  public SetFilterIterator(@Nullable Set<Long> allowedKeys, @Nullable Set<Long> allowedValues, TripleIterator<Cell> source, @Nullable Predicate<Cell> extraFilter)
  {
    this.allowedKeys = allowedKeys;
    this.allowedValues = allowedValues;
    this.source = source;
    this.extraFilter = extraFilter;

    advance();
  }
  
  public SetFilterIterator(@Nullable Set<Long> allowedKeys, @Nullable Set<Long> allowedValues, TripleIterator<Cell> source)
  {
    this(allowedKeys, allowedValues, source, null);
  }
  
  @Override
  public boolean hasNext()
  {
    return upcoming != null;
  }

  public Cell copyNext()
  {
    // Copying before advance keeps the result intact when advance replaces upcoming with the next
    // candidate.
    result.setAll(upcoming.getSubject(), upcoming.getPredicate(), upcoming.getObject(), upcoming.getFourth(), upcoming.getFifth());
    advance();

    return result;
  }

  private void advance()
  {
    upcoming = null;

    while (source.hasNext())
    {
      Cell candidate = source.next();

      // Checks run in order and stop at the first failure, so extraFilter sees only Cells that
      // passed both set tests.
      if ((allowedKeys == null || allowedKeys.contains(candidate.getSubject()))
        && (allowedValues == null || allowedValues.contains(candidate.getObject()))
        && (extraFilter == null || extraFilter.test(candidate))
      )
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
