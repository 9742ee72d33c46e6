/*
 * An iterator with no elements: hasNext is always false and next returns null rather than
 * throwing.
 */
package de.cybenix.index;

import de.cybenix.core.index.triples.IdTriple;

import java.util.Iterator;

public class EmptyTripleIterator implements Iterator<IdTriple> {

    @Override
    public boolean hasNext() {
        return false;
    }

    public IdTriple nextTriple() {
        return null;
    }

    @Override
    public IdTriple next() {
        return nextTriple();
    }
}
