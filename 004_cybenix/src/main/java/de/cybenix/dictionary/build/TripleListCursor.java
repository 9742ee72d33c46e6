/*
 * Walks a TripleList by index in both directions and reads its triples field live, so later
 * changes to the list show through. hasNext and size use the list's size counter.
 */
package de.cybenix.dictionary.build;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleOrder;
import de.cybenix.index.iter.SizedTripleIterator;

public class TripleListCursor implements SizedTripleIterator {

    private final TripleList list;
    private int position;

    public TripleListCursor(TripleList list) {
      this.list = list;
      this.position = 0;
    }

    @Override
    public boolean hasNext() {
      return position < list.getSize();
    }

    public IdTriple nextTriple() {
      return list.triples.get(position++);
    }

    public boolean hasPrevious() {
      return position > 0;
    }

    /**
     * Decrements before reading, so right after nextTriple returned slot i this returns slot i
     * again.
     */
    public IdTriple previousTriple() {
      return list.triples.get(--position);
    }

    public void reset() {
      position = 0;
    }

    @Override
    public long size() {
      return list.getSize();
    }

    public TripleOrder getComparator() {
      return list.getComparator();
    }

    @Override
    public void remove() {
      throw new UnsupportedOperationException();
    }

    @Override
    public Object next() {
      return nextTriple();
    }
  }
