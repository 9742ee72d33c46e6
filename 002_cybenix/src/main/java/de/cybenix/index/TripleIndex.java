/*
 * Index contract: supports checks a pattern string, and iterate answers it.
 */
package de.cybenix.index;

import de.cybenix.rdf.bitmap.triples.Triple2;

import java.util.Iterator;

public interface TripleIndex {

    boolean supports(String triplePattern);

    Iterator<Triple2> iterate(Triple2 triple);

}
