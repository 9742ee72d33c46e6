/*
 * Holds id triples in memory, sorts them by a TripleOrder that can be replaced, drops adjacent
 * duplicates and rewrites their ids through TempIdColumns. A sorted flag records whether the
 * current order still holds. Each add, each comparator change and each id rewrite clears it, and
 * removeDuplicates does nothing unless sort has run since. The triples field is package-visible,
 * so TripleListCursor and TripleListIterator read it directly.
 */
package de.cybenix.dictionary.build;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleOrder;
import de.cybenix.a.c.mapping.EntryList;

import java.util.ArrayList;
import java.util.Iterator;

public class TripleList {

  final ArrayList<IdTriple> triples = new ArrayList<>();
  /**
   * add and removeDuplicates keep this equal to the number of stored triples; cursors read this
   * counter rather than the ArrayList's size.
   */
  private long size;
  private TripleOrder comparator;
  private boolean sorted;

  public TripleList(TripleOrder comparator) {
    this.comparator = comparator;
  }

  public long getSize() {
    return size;
  }

  public TripleOrder getComparator() {
    return comparator;
  }

  public void setComparator(TripleOrder comparator) {
    // Only a comparator not equal to the current one clears the flag, so setting the same order
    // again keeps an earlier sort valid.
    if(!this.comparator.equals(comparator)) {
      this.comparator = comparator;
      sorted = false;
    }
  }

  public void add(IdTriple... added) {
    for(IdTriple triple : added) {
      triples.add(new IdTriple(triple));
      ++size;
    }
    sorted = false;
  }

  public void add(long subject, long predicate, long object) {
    triples.add(new IdTriple(subject, predicate, object));
    ++size;
    sorted = false;
  }

  public void sort() {
    // Sorting is skipped when the list is already in order; the flag is set afterwards either way.
    if(!sorted) triples.sort(comparator);
    sorted = true;
  }

  public void removeDuplicates() {
    // Compacts in place and relies on the sort having put equal triples next to each other; an
    // unsorted list, or one with at most one triple, is left unchanged. Example: [A,A,B,B,C] moves
    // last to 1 on the first B and to 2 on C, leaving A,B,C in slots 0 to 2 and a size of 3.
    if(triples.size() > 1 && sorted) {
      int last = 0;
      for(int index = 1; index < triples.size(); index++) {
        if (!triples.get(index).equals(triples.get(last))) {
          ++last;
          triples.set(last, triples.get(index));
        }
      }

      // Removing from the end shifts no elements.
      while(triples.size() > last + 1)
        triples.remove(triples.size() - 1);

      triples.trimToSize();
      size = last + 1;
    }
  }

  /**
   * Re-maps the ids of all triples through the given columns, processing the triples in parallel.
   */
  public void encodeParallel(final TempIdColumns columns) {
    // New ids break the current order, so the list has to be sorted again after this.
    sorted = false;
    // Each lambda changes only its own triple and only reads from the columns.
    triples.stream().parallel().forEach(triple -> {
      EntryList objects;
      // The encoded kind of the object picks the column that maps its index; a kind outside these
      // seven throws IllegalArgumentException.
      switch (TermKind.decodeKind(triple.getObject())) {
        case IRI:
          objects = columns.iriObjects;
          break;
        case STRING_LITERAL:
          objects = columns.stringLiterals;
          break;
        case EXTENDED_DECIMAL_LITERAL:
          objects = columns.extendedDecimals;
          break;
        case DATE_TIME_LITERAL:
          objects = columns.dateTimes;
          break;
        case DATE_LITERAL:
          objects = columns.dates;
          break;
        case TIME_LITERAL:
          objects = columns.times;
          break;
        case BOOLEAN_LITERAL:
          objects = columns.booleans;
          break;
        default:
          throw new IllegalArgumentException();
      }

      // Each new id is the column entry at the decoded index minus one, cast to int. For example,
      // a subject that decodes to index 5 takes subjects.getCount(4). The predicate is used as an
      // index without decoding.
      triple.setAll(
        (int)columns.subjects.getCount(TermKind.decodeIndex(triple.getSubject()) - 1),
        (int)columns.predicates.getCount(triple.getPredicate() - 1),
        (int)objects.getCount(TermKind.decodeIndex(triple.getObject()) - 1)
        );
    });
  }

  /**
   * Does the same remapping as encodeParallel, on the calling thread and in list order.
   */
  public void encode(final TempIdColumns columns) {
    sorted = false;
    triples.forEach(triple -> {
      EntryList objects;
      switch(TermKind.decodeKind(triple.getObject())) {
        case IRI:
          objects = columns.iriObjects;
          break;
        case STRING_LITERAL:
          objects = columns.stringLiterals;
          break;
        case EXTENDED_DECIMAL_LITERAL:
          objects = columns.extendedDecimals;
          break;
        case DATE_TIME_LITERAL:
          objects = columns.dateTimes;
          break;
        case DATE_LITERAL:
          objects = columns.dates;
          break;
        case TIME_LITERAL:
          objects = columns.times;
          break;
        case BOOLEAN_LITERAL:
          objects = columns.booleans;
          break;
        default:
          throw new IllegalArgumentException();
      }

      triple.setAll(
        (int)columns.subjects.getCount(TermKind.decodeIndex(triple.getSubject()) - 1),
        (int)columns.predicates.getCount(triple.getPredicate() - 1),
        (int)objects.getCount(TermKind.decodeIndex(triple.getObject()) - 1)
      );
    });
  }

  /**
   * @return A sequential iterator over all triples of this list.
   */
  public Iterator<IdTriple> iterator() {
    return triples.iterator();
  }

  /**
   * @return A sequential iterator over all triples of this list, wrapped in a {@link TripleListIterator}.
   */
  public Iterator<IdTriple> safeIterator() {
    return new TripleListIterator(this);
  }
}
