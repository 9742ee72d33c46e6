/*
 * Returns each source triple with subject and object swapped and the predicate kept, written into
 * one IdTriple that is reused on every call; hasNext and size are the source's. The result is a
 * plain IdTriple whatever subtype the source yields, so only these three fields are carried over.
 */
package de.cybenix.query.iterator;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.index.iter.SizedTripleIterator;

public class TripleCopyIterator implements SizedTripleIterator {

    private final SizedTripleIterator<? extends IdTriple> source;

    private final IdTriple result;

    private IdTriple current;

    public TripleCopyIterator(SizedTripleIterator<? extends IdTriple> source) {
        this.source = source;
        this.result = new IdTriple();
    }

    @Override
    public boolean hasNext() {
        return source.hasNext();
    }

    public IdTriple nextCopy() {
        this.current = source.next();

        result.setSubject(this.current.getObject());
        result.setPredicate(this.current.getPredicate());
        result.setObject(this.current.getSubject());

        return result;
    }

    @Override
    public long size() {
        return source.size();
    }

    @Override
    public Object next() {
        return nextCopy();
    }
}
