package de.cybenix.index.iter;

import java.util.Iterator;

/**
 * An iterator over triples that knows how many triples it yields in total.
 */
public interface SizedTripleIterator<T> extends Iterator<T> {

    long size();
}
