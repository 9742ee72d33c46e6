/*
 * A source whose open call yields a sized iterator of matching triples.
 */
package de.cybenix.semspect.store.indices.combined;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.index.iter.SizedTripleIterator;

public interface IndexSource<T extends IdTriple> {
  SizedTripleIterator<T> open();
}
