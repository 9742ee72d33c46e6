/*
 * Wraps the iterator of a TripleList's ArrayList and adds a typed nextTriple. If triples are added
 * after construction, the ArrayList iterator fails with ConcurrentModificationException.
 */
package de.cybenix.dictionary.build;

import de.cybenix.core.index.triples.IdTriple;

import java.util.Iterator;

class TripleListIterator implements Iterator {

  final Iterator<IdTriple> iterator;
  final TripleList list;

  TripleListIterator(TripleList list) {
    this.list = list;
    this.iterator = this.list.triples.iterator();
  }

  @Override
  public boolean hasNext() {
    return iterator.hasNext();
  }

  public IdTriple nextTriple() {
    return iterator.next();
  }

  @Override
  public Object next() {
    return nextTriple();
  }
}
