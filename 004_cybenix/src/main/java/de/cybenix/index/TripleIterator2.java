/*
 * A triple iterator that also reports whether its data is loaded.
 */
package de.cybenix.index;

import de.cybenix.core.index.triples.IdTriple;

import java.util.Iterator;

public interface TripleIterator2 extends Iterator<IdTriple> {

    boolean isLoaded();

}
