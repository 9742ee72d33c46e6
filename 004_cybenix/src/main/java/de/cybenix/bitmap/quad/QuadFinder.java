/*
 * Declares a single lookup that returns an iterator of triples from a given start value.
 */
package de.cybenix.bitmap.quad;

import de.cybenix.core.index.triples.IdTriple;

import java.util.Iterator;

public interface QuadFinder {

    Iterator<IdTriple> iterateFrom(long start);
}
