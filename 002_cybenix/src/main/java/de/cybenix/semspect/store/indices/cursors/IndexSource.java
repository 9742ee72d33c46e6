/*
 * Source that opens a new TripleIterator over entries of type T on each call.
 */
package de.cybenix.semspect.store.indices.cursors;

import de.cybenix.core.triples.model.Triple2;
import de.cybenix.core.triples.model.iteration.TripleIterator;

public interface IndexSource<T extends Triple2> {
  TripleIterator<T> openIterator();
}
