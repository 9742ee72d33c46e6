/*
 * Lets callers check a pattern string before asking an index to match it.
 */
package de.cybenix.index;

import de.cybenix.core.index.triples.IdTriple;

import java.util.Iterator;

public interface TripleIndex2 {

    boolean hasPattern(String pattern);

    Iterator<IdTriple> match(IdTriple pattern);
}
