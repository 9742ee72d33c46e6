package de.cybenix.filter2;

import de.cybenix.core.index.triples.IdTriple;

public interface TripleFilter {
    /**
     * Returns true if the filter matches and accepts the Triple t,
     * false if the Triple should be skipped.
     */
    boolean acceptsTriple(IdTriple t);

    /**
     * Decides on a triple given as subject, predicate and object ids.
     */
    boolean acceptsIds(long s, long p, long o);
}
