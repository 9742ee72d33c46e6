/*
 * An iterator with no elements: hasNext is always false, and next returns null rather than
 * throwing.
 */
package de.cybenix.index;

import de.cybenix.rdf.bitmap.triples.Triple2;

import java.util.Iterator;

// iterator that yields no triples
public class EmptyTripleIterator implements Iterator {

    @Override
    public boolean hasNext() {
        return false;
    }

    public Triple2 nextTriple() {
        return null;
    }

    @Override
    public Object next() {
        return nextTriple();
    }
}
