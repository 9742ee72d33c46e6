/*
 * Decides whether a triple, given whole or as three IDs, is kept.
 */
package de.cybenix.triplefilter;

import de.cybenix.store.model.triples.Triple2;

public interface TripleFilter {
    boolean accepts(Triple2 t);
    boolean acceptsIds(long s, long p, long o);
}
