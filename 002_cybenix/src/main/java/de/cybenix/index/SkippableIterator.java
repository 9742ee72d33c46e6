/*
 * Triple iterator with tryAdvance, which reports whether it could jump ahead.
 */
package de.cybenix.index;

import de.cybenix.rdf.bitmap.triples.Triple2;

import java.util.Iterator;

public interface SkippableIterator extends Iterator<Triple2> {
    boolean tryAdvance();
}
